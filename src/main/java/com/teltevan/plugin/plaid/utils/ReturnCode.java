/*
 * Lists the plugin outcomes, each tied to a fixed code string. toString returns that code instead
 * of the constant name, so sendPluginError sends, for example, "user.canceled" for
 * OPERATION_CANCELLED.
 */
package com.teltevan.plugin.plaid.utils;

public enum ReturnCode {
    SUCCESS("success"),
    CONNECTION_ERROR("connection.error"),
    OPERATION_CANCELLED("user.canceled"),
    INCOMPATIBLE_DEVICE("device.incompatible"),
    WALLET_NOT_CREATED("wallet.null"),
    JSON_INPUT_ERROR("json.invalid"),
    /**
     * Unlike the other codes, this one is a phrase with spaces.
     */
    INVALID_DATA("invalid.link_token or missing token"),
    GENERIC_ERROR("plugin.error");

    private String code;

    ReturnCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
