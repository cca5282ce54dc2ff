/*
 * Gson model that wraps an ExitModel under the JSON key "metadata". Because of @Expose, the field
 * is kept even when Gson is set to skip unexposed fields.
 */
package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExitMetaModel {

    @SerializedName("metadata")
    @Expose
    private ExitModel metadata;

    public ExitModel getMetadata() {
        return metadata;
    }

    public void setMetadata(ExitModel metadata) {
        this.metadata = metadata;
    }
}
