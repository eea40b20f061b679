/*
 * Wraps the profile that arrives under the JSON key patient.
 */
package com.dalredex.patient.ui.profile.model

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("patient") val profile: UserProfile,
)
