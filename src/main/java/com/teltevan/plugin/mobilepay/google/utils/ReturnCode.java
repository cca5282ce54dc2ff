/*
 * Maps each outcome the plugin reports to a short string code; callers send toString() in result
 * broadcasts and cordova errors, so cordova receives that code, not the constant's name.
 */
package com.teltevan.plugin.mobilepay.google.utils;

/**
 * Enum representing the Return Codes that the plugin handles.
 */
public enum ReturnCode {

    SUCCESS("success"),
    CONNECTION_ERROR("connection.error"),
    OPERATION_CANCELLED("user.canceled"),
    INCOMPATIBLE_DEVICE("device.incompatible"),
    WALLET_NOT_CREATED("wallet.null"),
    JSON_INPUT_ERROR("json.invalid"),
    INVALID_DATA("invalid.association"),
    GENERIC_ERROR("plugin.error");

    private String code;

    ReturnCode(String code)
    {
        this.code = code;
    }

    /**
     * Overrides the enum name, so INVALID_DATA logs and sends as "invalid.association".
     */
    public String toString()
    {
        return code;
    }
}
