/*
 * Holds one saved card parsed by Gson under snake_case keys. Gson maps isSelected, which has no
 * annotation, by its own field name, and the adapter keeps it as row state.
 */
package com.dalredex.patient.ui.paymentcards.model

import com.google.gson.annotations.SerializedName

data class PaymentCard (
    @SerializedName("id") val cardId: String,
    @SerializedName("card_number") val cardNumber: String,
    @SerializedName("corporate_id") val corporateId: String,
    @SerializedName("card_type") val cardType: String,
    @SerializedName("expiry_date") val expiry_date: String,
    @SerializedName("is_primary") var isCardPrimary: Boolean = false,
    @SerializedName("card_holder_name") var cardHolderName: String?,
    var isSelected: Boolean = false
)
