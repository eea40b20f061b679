/*
 * One surgery's practice details and location; Serializable allows the whole object to be written
 * out as a Java object stream.
 */
package com.dalredex.patient.ui.gpservice.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Fields without SerializedName use their Kotlin names as JSON keys; every field has a default, so
 * absent keys stay empty strings or zero.
 */
data class UserSurgery (

    @SerializedName("id") var surgeryId : Int = 0,
    @SerializedName("practice_code") var practiceCode : String = "",
    @SerializedName("practice_name") var practiceName : String = "",
    var address : String = "",
    var city : String = "",
    var county : String = "",
    @SerializedName("post_code") var postCode : String = "",
    var phone : String = "",
    var lat : String? = "",
    var long : String? = ""


) : Serializable
