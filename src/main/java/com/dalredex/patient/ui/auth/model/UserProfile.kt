/*
 * Holds the profile details nested inside a User: birth date, age, restore id and GP service.
 */
package com.dalredex.patient.ui.auth.model

import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The nullable fields default to null when their keys are absent. age has no annotation, so it
 * binds to the key "age".
 */
data class UserProfile(

    @SerializedName("date_of_birth")
    val dob: String? = null,
    val age: String? = null,
    @SerializedName("restore_id")
    val restoreId: String? = null,
    @SerializedName("gp_service")
    val gpService: UserSurgery = UserSurgery(),
) : Serializable
