package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One clinician in the searchTherapist reply. It is passed between screens as a Serializable extra.
 */
data class SearchTherapistData(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("first_name")
    val first_name: String? = null,
    @SerializedName("last_name")
    val last_name: String? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("designation")
    val designation: String? = null,
    @SerializedName("bio")
    val bio: String? = null,
    val corpOrgName: String? = null,
    val distance: Double? = null,
    @SerializedName("doctor_specialities")
    val doctor_specialities: List<String>? = null,
    val languages: List<String>? = null,
    val nextAvailableSession: String? = null,
    val usualAddress: TherapistAddress? = null,
    var isLockedClinician: Boolean = false
) : Serializable
