/*
 * Gson model for a sign-up profile response that maps snake_case JSON keys to short property
 * names. Every field is a nullable String, so an absent key leaves its property null.
 */
package com.dalredex.patient.ui.auth.personaldetails.model

import com.google.gson.annotations.SerializedName

data class FBSignUpResponseModel(
    @SerializedName("first_name")
    val fname: String?,
    @SerializedName("last_name")
    val lname: String?,
    @SerializedName("gender")
    val gender: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("birthday")
    val bday: String?,
    @SerializedName("id")
    val id: String?
)
