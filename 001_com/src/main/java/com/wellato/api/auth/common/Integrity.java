package com.wellato.api.auth.common;

import java.io.InputStream;

/**
 * Outcome of a payload integrity computation or check: the hash computed, whether it matched the
 * expected one, and the payload to read on.
 */
public class Integrity {

    /**
     * Null until set.
     */
    private String integrityHash;

    /**
     * Defaults to false, so a check that never sets it counts as failed.
     */
    private boolean integrityPassed;

    /**
     * The payload to read on; null until set.
     */
    private InputStream inputStream;

    public String getIntegrityHash() {
        return integrityHash;
    }

    public void setIntegrityHash(String integrityHash) {
        this.integrityHash = integrityHash;
    }

    public boolean isIntegrityPassed() {
        return integrityPassed;
    }

    public void setIntegrityPassed(boolean integrityPassed) {
        this.integrityPassed = integrityPassed;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
