/*
 * Holds the four error fields of the payload, filled through the setters. Each @SerializedName
 * fixes the JSON key, and @Expose keeps the field when Gson is built to write only exposed fields.
 */
package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the error of an exit payload, with its snake_case JSON keys.
 */
public class ErrorModel {

    /**
     * The key is named even where it matches the field, so it holds if the field is renamed.
     */
    @SerializedName("error_code")
    @Expose
    private String error_code;
    @SerializedName("error_type")
    @Expose
    private String error_type;
    @SerializedName("error_message")
    @Expose
    private String error_message;
    @SerializedName("display_message")
    @Expose
    private String display_message;

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_type(String error_type) {
        this.error_type = error_type;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setDisplay_message(String display_message) {
        this.display_message = display_message;
    }
}
