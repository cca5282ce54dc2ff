/*
 * Gson model that wraps an EventModel under the JSON key "metadata". Because of @Expose, the field
 * is kept even when Gson is set to skip unexposed fields.
 */
package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventMetaModel {

    @SerializedName("metadata")
    @Expose
    private EventModel metadata;

    public EventModel getMetadata() {
        return metadata;
    }

    public void setMetadata(EventModel metadata) {
        this.metadata = metadata;
    }
}
