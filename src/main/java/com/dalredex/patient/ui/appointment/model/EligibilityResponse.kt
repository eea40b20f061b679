package com.dalredex.patient.ui.appointment.model

/**
 * The data of the join-waiting-room eligibility reply: whether the patient may join now.
 */
data class EligibilityResponse(
    val isEligible: Boolean = false
)
