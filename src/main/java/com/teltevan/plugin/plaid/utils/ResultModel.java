/*
 * Gson model that pairs an eventType string with a resultData string under JSON keys of the same
 * names. Neither field is checked, so either one is null when its key is absent.
 */
package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultModel {

    @SerializedName("eventType")
    @Expose
    private String eventType;
    @SerializedName("resultData")
    @Expose
    private String resultData;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

}
