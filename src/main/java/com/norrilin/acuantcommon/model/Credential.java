package com.norrilin.acuantcommon.model;

/**
 * The account the capture libraries work for (one per process): its credentials or token, the services' endpoints
 * and what the account was granted.
 */
public class Credential {
    /**
     * init replaces this object outright. Anyone holding the old one keeps its values.
     */
    private static Credential credential;

    public String username;
    public String password;
    public String subscription;
    /**
     * The token given to NorrilinInitializer.initializeWithToken; the services take it in place of the password.
     */
    public String token;
    public Endpoints endpoints = new Endpoints();
    public Authorizations auth = new Authorizations();

    /**
     * Null until init is called.
     */
    public static Credential get() {
        return credential;
    }

    /**
     * Replaces the credential; a blank endpoint keeps its default. Returns false when the ACAS or the Ozone
     * endpoint is not an approved one.
     */
    public static boolean init(String username, String password, String subscription, String frmEndpoint,
                               String idEndpoint, String healthInsuranceEndpoint, String plEndpoint,
                               String acasEndpoint, String ozoneEndpoint) {
        // A fresh object each time, so the token and auth of an earlier init are dropped.
        Credential c = new Credential();
        c.username = username;
        c.password = password;
        c.subscription = subscription;
        c.endpoints.setFrmEndpoint(frmEndpoint);
        c.endpoints.setIdEndpoint(idEndpoint);
        c.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
        c.endpoints.setPlEndpoint(plEndpoint);
        // Both setters run before the result is checked, so both endpoints are set even when one
        // is refused.
        boolean acas = c.endpoints.setAcasEndpoint(acasEndpoint);
        boolean ozone = c.endpoints.setOzoneEndpoint(ozoneEndpoint);
        // Stored even when an endpoint is refused, so get() no longer returns null.
        credential = c;
        return acas && ozone;
    }
}
