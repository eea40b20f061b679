/*
 * Holds four true/false completion flags for a patient profile, each read by Gson from its
 * annotated JSON key, and is Java-serializable.
 */
package com.dalredex.patient.ui.records.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProfileProgress(

        @SerializedName("my_gp") val myGP: Boolean,
        @SerializedName("my_bio") val myBio: Boolean,
        @SerializedName("photo_id") val photoId: Boolean,
        @SerializedName("exemption") val profilePhoto: Boolean)

    : Serializable
