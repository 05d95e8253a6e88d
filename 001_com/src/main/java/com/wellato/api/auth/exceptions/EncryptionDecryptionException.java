package com.wellato.api.auth.exceptions;

/**
 * A failure to encrypt or decrypt, or crypto settings that cannot be used.
 */
public class EncryptionDecryptionException extends StackTraceLessException {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps the underlying crypto failure as the cause.
     */
    public EncryptionDecryptionException(final Throwable cause) {
        super(cause);
    }
}
