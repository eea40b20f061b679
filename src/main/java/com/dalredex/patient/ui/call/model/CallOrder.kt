/*
 * Order amount mapped by Gson; shipping charge, address id and collection point default, so
 * callers may omit them.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallOrder(
    var amount: Double,
    @SerializedName("shipping_charge")
    var shippingCharge: Double = 0.0,
    @SerializedName("address_id")
    var addressId: Int? = 0,
    @SerializedName("collection_point")
    var collectionPoint: CollectionPoint = CollectionPoint("", "", "")
) : Serializable
