package com.dalredex.patient.ui.appointment.model

import com.google.gson.annotations.SerializedName

/**
 * One drug of a call summary's prescription. isCheck is not part of the reply: it holds whether
 * the patient has ticked the drug on the summary screen, and starts unticked.
 */
data class CallDrugs(
    @SerializedName("drug_id")
    val drugId: Int,
    @SerializedName("drug_name")
    val drugName: String,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("price")
    val price: Double?,
    var isCheck: Boolean = false
)
