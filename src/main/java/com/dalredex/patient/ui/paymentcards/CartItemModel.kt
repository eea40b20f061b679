package com.dalredex.patient.ui.paymentcards

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Data class used to represent cart item data
 */
data class CartItemModel(var id: Int, @SerializedName("size") var drugDosePacketSize: Int,
                         @SerializedName("price") var drugDosePacketPrice: String?,
                         @SerializedName("saved_amount") var drugDoseSavedAmount: String?,
                         @SerializedName("product_name") var productName: String,
                         @SerializedName("unit") var coreDrugDoseUnit: String,
                         @SerializedName("product_id") var productId: String,
                         @SerializedName("product_image") var productImage: String,
                         @SerializedName("quantity") var quantity: Int,
                         @SerializedName("condition_array") var conditionData: ArrayList<CoreCondition>,
                         @SerializedName("cart_item_id") var cartItemId: Int,
                         @SerializedName("gender_preference") var genderPreference: String,
                         var formulary: String?, var malaria: MalariaModel? = null,
                         var isInit: Boolean = false, var doesMalariaExistRemotely: Boolean = true,
                         var quantityList: ArrayList<String>? = null) : Serializable
