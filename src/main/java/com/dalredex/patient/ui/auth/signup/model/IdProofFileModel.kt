/*
 * Mutable record of an optional local file, its PDF flag, status, item type and existing-file id
 * and URL.
 */
package com.dalredex.patient.ui.auth.signup.model

import java.io.File

data class IdProofFileModel(
    var file: File?,
    var isPDF: Boolean = false,
    var fileStatus: String?,
    var itemType: Int = 1,
    var existFileUrlId: Int = -1,
    var existFileUrl: String? = null
)
