package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the metadata of a Link event: its name and the error fields it carries.
 */
public class EventModel extends ErrorModel {

    /**
     * Gson writes the inherited error fields at the same level as eventName.
     */
    @SerializedName("eventName")
    @Expose
    private String eventName;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
