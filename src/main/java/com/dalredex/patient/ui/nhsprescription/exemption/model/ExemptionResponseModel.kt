/*
 * Gson fills this from a response's user_exemption object, leaving the field null when that key is
 * absent.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.model

import com.google.gson.annotations.SerializedName

data class ExemptionResponseModel(

    @SerializedName("user_exemption")
    var userExemptionModel:UserExemptionModel?

    )
