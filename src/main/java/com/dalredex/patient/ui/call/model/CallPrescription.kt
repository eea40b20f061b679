/*
 * Pairs a drug id, keyed drug_id, with whether it was purchased, keyed is_purchased.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallPrescription(
    @SerializedName("drug_id")
    var drugId: Int, @SerializedName("is_purchased")
    var isPurchased: Boolean
) : Serializable
