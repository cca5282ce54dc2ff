/*
 * Passes the grant that NorrilinInitializer.initializeWithToken hands each package on to
 * NorrilinImagePreparation.init, unchanged.
 */
package com.norrilin.acuantimagepreparation.initializer

import com.norrilin.acuantcommon.initializer.INorrilinPackageInitializer
import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation

/**
 * Opens the image preparation to what ACAS granted.
 */
class ImageProcessorInitializer : INorrilinPackageInitializer {
    override fun initialize(authorizations: SecureAuthorizations) {
        NorrilinImagePreparation.init(authorizations)
    }
}
