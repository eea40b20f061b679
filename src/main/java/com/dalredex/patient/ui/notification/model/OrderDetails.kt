package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// All parameters have defaults, so a no-argument constructor is generated as well
data class OrderDetails(@SerializedName("items_details") val itemsDetails: List<ItemsDetailsItem>? = null,
                        @SerializedName("total_price") val totalPrice: Float? = 0f,
                        @SerializedName("is_gp_prescribed_order") val isCallSummaryOrder: Boolean = false): Serializable
