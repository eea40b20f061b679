/*
 * Gson model of the params object inside corporate user detail JSON, and Serializable so it can
 * pass through Java serialization.
 */
package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CorporateUserDetailParams(
    @SerializedName("first_name")
    val firstName: String,

    @SerializedName("last_name")
    val lastName: String,

    @SerializedName("uniq_link")
    val uniqLink: String,

    @SerializedName("email")
    val email: String
): Serializable
