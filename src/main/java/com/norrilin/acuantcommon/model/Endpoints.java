/*
 * Holds base URLs for several remote services, starting from built-in defaults that setters
 * replace while ignoring null or blank input. Most setters trim the input and append a fixed
 * version path, but the id and ozone setters store it trimmed without one. The acas and ozone
 * setters first check the parsed host against a fixed allow list, accepting an exact match or a
 * subdomain. On rejection they overwrite the endpoint with a marker string and return false.
 */
package com.norrilin.acuantcommon.model;

import android.net.Uri;

public class Endpoints {
    private static final String FRM_SERVICE_VERSION = "/api/v1";
    private static final String PASSIVE_SERVICE_VERSION = "/api/v1";
    private static final String ACAS_SERVICE_VERSION = "/v1";
    private static final String MEDISCAN_SERVICE_VERSION = "/api/v1";
    /**
     * The frm and pl endpoints have no default, so their getters return null until a non-blank url
     * is set.
     */
    private String frmEndpoint = null;
    private String healthInsuranceEndpoint = "https://insurance-service.example";
    private String idEndpoint = "https://id-service.example";
    private String plEndpoint = null;
    private String acasEndpoint = "https://auth.vendor.example";
    /**
     * This field holds the approved acas url without the version suffix, and a rejected url leaves
     * it alone, so it can differ from acasEndpoint afterwards.
     */
    private String acasEndpointTrimmed = "https://auth.vendor.example";
    private String ozoneEndpoint = "https://liveness.vendor.example";

    /**
     * The dot added before each entry when matching means "eu.auth.vendor.example" passes while
     * "xauth.vendor.example" does not.
     */
    private final String[] listOfAcceptableAcas = {"auth.vendor-dev.example", "auth.vendor.example"};
    private final String[] listOfAcceptableOzone = {"liveness.vendor.example", "liveness.vendor-dev.example"};
    public String getFrmEndpoint() {
        return this.frmEndpoint;
    }

    public String getIdEndpoint() {
        return this.idEndpoint;
    }

    public String getHealthEndpoint() {
        return this.healthInsuranceEndpoint;
    }

    public String getPlEndpoint() {
        return this.plEndpoint;
    }


    public String getAcasEndpoint() {
        return this.acasEndpoint;

    }
    public String getAcasEndpointTrimmed() {
        return this.acasEndpointTrimmed;

    }

    public String getOzoneEndpoint() {
        return this.ozoneEndpoint;

    }

    public void setFrmEndpoint(String url) {
        if (url == null || url.trim().equalsIgnoreCase("")) return;
        this.frmEndpoint = url.trim() + FRM_SERVICE_VERSION;
    }

    public void setHealthInsuranceEndpoint(String url) {
        if (url == null || url.trim().equalsIgnoreCase("")) return;
        this.healthInsuranceEndpoint = url.trim() + MEDISCAN_SERVICE_VERSION;
    }

    public void setIdEndpoint(String url) {
        if (url == null || url.trim().equalsIgnoreCase("")) return;
        this.idEndpoint = url.trim();
    }

    public void setPlEndpoint(String url) {
        if (url == null || url.trim().equalsIgnoreCase("")) return;
        this.plEndpoint = url.trim() + PASSIVE_SERVICE_VERSION;
    }

    /**
     * Returns true when the url is null or blank, leaving the current value; false only for a
     * non-blank url whose host is neither an approved host nor a subdomain of one; on rejection the
     * trimmed field is left unchanged.
     */
    public boolean setAcasEndpoint(String url) {
        if (url == null || url.trim().equalsIgnoreCase("")) return true;
        // A url without a scheme and authority has a null host, which the loop below rejects.
        String host = Uri.parse(url).getHost();
        for(String approvedEndpoint : listOfAcceptableAcas) {
            // The host is read from the untrimmed url, so whitespace after it fails the match even
            // though the stored value is trimmed.
            if(host != null && (host.equals(approvedEndpoint) || host.endsWith("." + approvedEndpoint))) {
                this.acasEndpoint = url.trim() + ACAS_SERVICE_VERSION;
                this.acasEndpointTrimmed = url.trim();
                return true;
            }
        }
        // The marker replaces the old value, so later reads of the endpoint do not return the
        // previously approved url.
        this.acasEndpoint = "unApprovedAcasEndpoint";
        return false;
    }

    public boolean setOzoneEndpoint(String url) {
        if (url == null || url.trim().equalsIgnoreCase("")) return true;
        String host = Uri.parse(url).getHost();
        for(String approvedEndpoint : listOfAcceptableOzone) {
            if(host != null && (host.equals(approvedEndpoint) || host.endsWith("." + approvedEndpoint))) {
                this.ozoneEndpoint = url.trim();
                return true;
            }
        }
        this.ozoneEndpoint = "unApprovedOzoneEndpoint";
        return false;
    }
}
