package com.norrilin.acuantcommon.model;

/**
 * An error of the capture libraries: a negative code and what went wrong.
 */
public class Error {
    public int errorCode;
    public String errorDescription;

    /**
     * errorDescription stays null.
     */
    public Error(int errorCode) {
        this.errorCode = errorCode;
    }

    public Error(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
