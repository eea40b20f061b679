/*
 * Wraps the JSON object whose "user" key holds the User.
 */
package com.dalredex.patient.ui.auth.model

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("user")
    val user: User
)
