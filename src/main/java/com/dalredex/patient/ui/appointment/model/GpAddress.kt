package com.dalredex.patient.ui.appointment.model

import java.io.Serializable

/**
 * Where a face-to-face appointment takes place (address_info).
 */
data class GpAddress(
    val addressLine1: String?,
    val addressLine2: String?,
    val addressLine3: String?,
    val town: String?,
    val pincode: String?,
    val latitude: String?,
    val longitude: String?
) : Serializable
