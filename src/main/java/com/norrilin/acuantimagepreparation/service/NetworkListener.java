package com.norrilin.acuantimagepreparation.service;

/**
 * Receives a web service's answer: the body on 200, else the status message; code -1 when no answer came.
 */
public interface NetworkListener {
    /**
     * code is the HTTP status, or -1.
     */
    void networkRequestCompleted(String result, int code);
}
