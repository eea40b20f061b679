/*
 * One drug line item as Gson parses it.
 */
package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent keys keep these
 * defaults, while an explicit JSON null still sets null.
 */
data class ItemsDetailsItem(
    @SerializedName("drug_name")
    val drugName: String? = "",
    @SerializedName("dose")
    val dose: String? = null,
    @SerializedName("quantity")
    val quantity: Int? = 0,
    @SerializedName("price")
    val price: Double? = 0.0
) : Serializable
