package com.norrilin.acuantcommon.model;

import com.norrilin.acuantcommon.type.ProcessingMode;

/**
 * What the account may do, as its service granted it.
 */
public class Authorizations {
    /**
     * Authentication, the stricter mode, is the default.
     */
    public ProcessingMode documentProcessingMode = ProcessingMode.Authentication;
    public boolean isAccountStatus;
    public boolean isLicenseKeyActivated;
    public boolean isNfcReadingAllowed;

    /**
     * The mode documents are cropped in: the one granted in documentProcessingMode.
     */
    public ProcessingMode getProcessingMode() {
        return documentProcessingMode;
    }
}
