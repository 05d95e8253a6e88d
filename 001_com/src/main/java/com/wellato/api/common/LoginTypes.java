package com.wellato.api.common;

/**
 * How the gateway logs in: with app key and secret only (APP), with app credentials and a user of an
 * identity provider (APP_PROV), or as an accounts user (ACCOUNTS).
 */
public enum LoginTypes {
    /**
     * The validator factory treats every type but APP and ACCOUNTS as APP_PROV.
     */
    APP_PROV, APP, ACCOUNTS
}
