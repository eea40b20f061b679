/*
 * Holds the shared user block that Gson fills by the annotated keys. Every parameter has a
 * default, so Kotlin also generates a no-argument constructor, and keys missing from the JSON stay
 * false or null.
 */
package com.dalredex.patient.shareddata.model

import com.dalredex.patient.ui.call.model.CallSubscription
import com.google.gson.annotations.SerializedName

 /**
  * Only status is read-only; the other fields can be reassigned after parsing.
  */
 data class VerifiedUser (
     @SerializedName("user_answer_present") var userAnswerPresent: Boolean=false,
     @SerializedName("status") val status: String? = null,
     @SerializedName("nhs_base_price") var nhsBasicPrice: Float?=null,
     @SerializedName("appointment_basic_price") var appointmentBasePrice: Float?=null,
     @SerializedName("subscription") var subscriptionPlanBenefits: CallSubscription?=null,
     @SerializedName("delivery") var shippingCharge: Float?=null,
     @SerializedName("appointment_durations") var appointmentDurations: ArrayList<String>?=null
    )
