/*
 * Holds one account's data as Gson parses it from JSON. Each property is bound to its wire key
 * through @SerializedName, and the object nests a UserProfile. Because both classes implement
 * Serializable, the whole object graph can go through Java serialization.
 */
package com.dalredex.patient.ui.auth.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use. Keys
 * missing from the JSON then keep empty strings, zero or false instead of null. profile has no
 * annotation, so its JSON key is the property name itself.
 */
data class User(
    @SerializedName("id")
    val userId: Int = 0,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("first_name")
    val firstName: String = "",
    @SerializedName("last_name")
    val lastName: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("country_code")
    val countryCode: String = "",
    @SerializedName("phone_number")
    val phoneWithoutCountryCode: String = "",
    @SerializedName("user_confirmed")
    val isUserConfirmed: Boolean = false,
    @SerializedName("is_phone_verified")
    val isPhoneVerified: Boolean = false,
    @SerializedName("role")
    val role: String = "",
    @SerializedName("auth_token")
    val authToken: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("image")
    val image: String = "",
    @SerializedName("qr_code")
    val qrCode: String = "",
        val profile: UserProfile = UserProfile(),

    @SerializedName("is_verify_docs_exist")
    val isDocExist: Boolean = false,
    @SerializedName("password_expired")
    val password_expired: Boolean = false,
    @SerializedName("password_expiry_due")
    val password_expiry_due: Boolean = false,
    @SerializedName("days_left_for_current_password")
    val days_left_for_current_password: Int = 0,
    @SerializedName("corporate_id")
    val corporateId: Int = 0
) : Serializable
