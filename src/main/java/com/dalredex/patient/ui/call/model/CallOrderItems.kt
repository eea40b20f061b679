/*
 * One ordered drug line; only price may be null, and drugId maps to drug_id.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallOrderItems(
    @SerializedName("drug_id")
    var drugId: Int, var drugName: String, var quantity: Int,
    var price: Double?
) : Serializable
