/*
 * Holds a patient's profile as decoded from JSON. It covers personal details, verification and
 * permission flags, and body measurements kept as strings in a category plus two values. It also
 * nests GP service, phone, address, document list and organization objects, each mapped from its
 * JSON key by @SerializedName.
 */
package com.dalredex.patient.ui.profile.model

import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.google.gson.annotations.SerializedName

data class UserProfile(
    @SerializedName("id") val profileId: Int = 0,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("image") val profilePic: String? = null,
    @SerializedName("gender") val gender: String? = null,
    @SerializedName("date_of_birth") val dateOfBirth: String? = null,
    @SerializedName("age") val age: String? = null,
    @SerializedName("is_add_tile_allowed") val isAddTileAllowed: Boolean? = null,
    @SerializedName("is_priory_booking_allowed") val isPrioryBookingAllowed: Boolean? = null,
    @SerializedName("preferred_language") val preferredLanguage: String? = null,
    @SerializedName("height_category") val heightCategory: String? = null,
    @SerializedName("height_value1") val heightValue1: String? = null,
    @SerializedName("height_value2") val heightValue2: String? = null,
    @SerializedName("weight_category") val weightCategory: String? = null,
    @SerializedName("weight_value1") val weightValue1: String? = null,
    @SerializedName("weight_value2") val weightValue2: String? = null,
    @SerializedName("gp_service") val gpService: UserSurgery? = null,
    @SerializedName("phone_detail") val phone_detail: PhoneResponseModel? = null,
    @SerializedName("addresses") val address: AddressResponseModel? = null,
    @SerializedName("documents") val idProofDocList: ArrayList<DocumentResponse>? = null,
    @SerializedName("organization") val pharmacy: PreferredPharmacyModel? = null,
    @SerializedName("is_health_summary_exist") val isHealthSummaryExist: Boolean? = null,

    val smoke: String? = null,
    val alcohol: String? = null,

    @SerializedName("blood_pressure")
    val bloodPressure: String? = null,
    val bmi: String? = null,
    @SerializedName("email_verified") val emailVerified: Boolean,
    @SerializedName("phone_verified") val phoneVerified: Boolean
)
