package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper for a success payload: "metadata" holds Link's metadata JSON as a string.
 */
public class SuccessMetaModel {

    @SerializedName("metadata")
    @Expose
    private String metadata;

    /**
     * The metadata stays a raw JSON string; nothing here parses it.
     */
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
