/*
 * Gson fills these fields from a user exemption object's exemption, id, file_url and text keys,
 * with file_url going into exemptionURL.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.model

import com.google.gson.annotations.SerializedName

data class UserExemptionModel (

    @SerializedName("exemption")
    var exemption : String,

    @SerializedName("id")
    var id : Int,

    @SerializedName("file_url")
    var exemptionURL : String,

    @SerializedName("text")
    var text : String
)
