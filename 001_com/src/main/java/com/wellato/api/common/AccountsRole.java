/*
 * Account roles, each with a lowercase alias; fromString resolves either the constant name or the
 * alias regardless of case.
 */
package com.wellato.api.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AccountsRole{
    SuperAdmin("superadmin"), Owner("owner"), Admin("admin"), Member(
            "member"), Operation("operation"), Billing("billing"), DevPortal(
                    "dev_portal"),
    FullReportsAccess("full_reports_access"), CustomReportsAccess(
            "custom_reports_access"), NoReportsAccess(
                    "no_reports_access"), None("None");

    private static final Map<String, AccountsRole> ALIAS_MAP = new HashMap<>();
    // create an index by names.
    static {
        // Both the name and the alias are stored upper-cased, so DevPortal is found by "devportal"
        // or "DEV_PORTAL". For None both keys are "NONE", so the second put repeats the first.
        for (AccountsRole role : AccountsRole.values()) {
            ALIAS_MAP.put(role.name().toUpperCase(), role);
            for (String alias : role.aliases) {
                ALIAS_MAP.put(alias.toUpperCase(), role);
            }
        }
    }
    private List<String> aliases;

    @Override
    public String toString() {
        // Returns the first alias rather than the constant name, e.g. "dev_portal" for DevPortal.
        return aliases.get(0);
    }

    /**
     * Null throws NullPointerException and an unknown string throws IllegalArgumentException; no
     * default role is ever returned.
     */
    public static AccountsRole fromString(String value) {
        if (value == null) {
            throw new NullPointerException("alias null");
        }
        AccountsRole role = ALIAS_MAP.get(value.toUpperCase());
        if (role == null) {
            throw new IllegalArgumentException("Not an alias: " + value);
        }
        return role;
    }

    private AccountsRole(String... aliases) {
        this.aliases = Arrays.asList(aliases);
    }
}
