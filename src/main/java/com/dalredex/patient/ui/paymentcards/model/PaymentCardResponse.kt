package com.dalredex.patient.ui.paymentcards.model

import com.dalredex.patient.shareddata.model.VerifiedUser
import com.google.gson.annotations.SerializedName

/**
 * Reply of GET /api/cards and of make_card_default: the saved cards under "data", and the
 * user's verification status read from the "common" field, as in GlobalResponse.
 */
data class PaymentCardResponse(
    @SerializedName("status") var status: Int = 0,
    @SerializedName("success") var success: String = "",
    @SerializedName("message") var message: String = "",
    @SerializedName("data") var data: ArrayList<PaymentCard> = ArrayList(),
    @SerializedName("common") var verifiedUser: VerifiedUser = VerifiedUser()
)
