package com.solvavo.middleware.api;

import java.io.Serializable;

/**
 * Host API: the profile of the user of a request, as the identity handler gives it. A plain data class, so
 * that an event carrying it can be written to JSON and read back.
 */
public class UserProfile implements Serializable {

    /**
     * A fixed version id; change it only when old serialized profiles must be rejected.
     */
    private static final long serialVersionUID = 1L;
}
