package com.dalredex.patient.ui.appointment.model

import com.google.gson.annotations.SerializedName

/**
 * The data of getCallSummary: what the clinician issued in the call that the patient may buy. An
 * item the clinician did not issue is absent, so its object (or its price) is null.
 */
data class CallSummaryResponse(
    @SerializedName("prescription")
    val prescription: CallSummaryPrescription?,
    @SerializedName("sick_note")
    val sickNote: CallSummaryNote?,
    @SerializedName("referral_note")
    val referralNote: CallSummaryNote?
) {

    data class CallSummaryPrescription(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("price")
        val price: Double?,
        @SerializedName("drugs")
        val drugs: ArrayList<CallDrugs>?
    )

    data class CallSummaryNote(
        @SerializedName("price")
        val price: Double?
    )
}
