package com.wellato.api.common;

import java.io.Serializable;

/**
 * Identifies the tenant and the request that a gateway call works for; it is carried into log lines
 * and errors.
 */
public class TenantContext implements Serializable {

    /**
     * Kept at 1 so serialized contexts stay readable; change it only when the fields change
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No field is checked or required, so each one may be null until its setter is called.
     */
    private String tenantId;

    private String globalRequestId;

    private String backendRequestId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getGlobalRequestId() {
        return globalRequestId;
    }

    public void setGlobalRequestId(String globalRequestId) {
        this.globalRequestId = globalRequestId;
    }

    public String getBackendRequestId() {
        return backendRequestId;
    }

    public void setBackendRequestId(String backendRequestId) {
        this.backendRequestId = backendRequestId;
    }
}
