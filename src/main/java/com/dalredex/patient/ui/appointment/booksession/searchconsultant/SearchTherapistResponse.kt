/*
 * Gson model of a therapist search reply: status, success flag, message, therapist rows and a
 * subscription_plans flag, each read from its JSON key.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName

data class SearchTherapistResponse(

	@field:SerializedName("status")
	val status: Int,

	@field:SerializedName("success")
	val success: Boolean,

	@field:SerializedName("message")
	val message: String,

	@field:SerializedName("data")
	val data: List<SearchTherapistData>,

	@field:SerializedName("subscription_plans")
	val subscription_plans: Boolean
)
