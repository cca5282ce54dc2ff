package com.norrilin.acuantcommon.initializer

import com.norrilin.acuantcommon.type.ProcessingMode

/**
 * What ACAS granted: the basic services, the MRZ and chip reading ("ozone", "chipExtract"), the processing mode.
 */
class SecureAuthorizations {
    /**
     * Everything starts refused, so a default instance grants nothing.
     */
    var ozoneAuth = false
    var chipExtract = false
    var basicAuth = false
    var processingMode = ProcessingMode.Authentication
}
