/*
 * Gson maps the JSON keys line1 to line3 onto the address fields. Every field is nullable, so
 * absent keys leave nulls. The class is Serializable, so Java serialization can write it.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TherapistAddress(
    @SerializedName("line1")
    val addressLine1: String?,
    @SerializedName("line2")
    val addressLine2: String?,
    @SerializedName("line3")
    val addressLine3: String?,
    val town: String?, val pincode: String?,
    val name: String?,
    val latitude: Float?,
    val longitude: Float?
) : Serializable
