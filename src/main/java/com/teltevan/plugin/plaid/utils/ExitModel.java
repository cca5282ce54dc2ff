/*
 * Gson model of an exit payload. It holds the request and session identifiers, a status string,
 * the institution and an error, each bound to the snake_case key given in its @SerializedName.
 */
package com.teltevan.plugin.plaid.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExitModel {

    @SerializedName("request_id")
    @Expose
    private String request_id;
    @SerializedName("link_session_id")
    @Expose
    private String link_session_id;
    /**
     * The status is kept as raw text, and no allowed values are checked here.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("institution")
    @Expose
    private PlaidInstitution institution;
    /**
     * Nothing here ties the error to the status. Gson leaves a field null when its key is absent,
     * so callers must null-check both the error and the institution.
     */
    @SerializedName("error")
    @Expose
    private ErrorModel error;

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getLink_session_id() {
        return link_session_id;
    }

    public void setLink_session_id(String link_session_id) {
        this.link_session_id = link_session_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public PlaidInstitution getInstitution() {
        return institution;
    }

    public void setInstitution(PlaidInstitution institution) {
        this.institution = institution;
    }

    public ErrorModel getError() {
        return error;
    }

    public void setError(ErrorModel error) {
        this.error = error;
    }
}
