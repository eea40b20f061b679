/*
 * Gson maps a surgery search reply onto this class: status code, success text, message and
 * matching surgeries.
 */
package com.dalredex.patient.ui.gpservice.model

import com.google.gson.annotations.SerializedName

data class SearchSurgeriesResponse (

    @SerializedName("status") var status : Int,
    @SerializedName("success") var success : String,
    @SerializedName("message") var message : String,
    @SerializedName("data") var data : ArrayList<UserSurgery>


)
