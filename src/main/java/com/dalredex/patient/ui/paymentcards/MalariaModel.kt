/*
 * A serializable data class for malaria travel details: country, region, travel start and end
 * dates as text, and an optional tablet count.
 */
package com.dalredex.patient.ui.paymentcards

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MalariaModel(
    var country: CountryRegionModel,
    var region: CountryRegionModel,
    @SerializedName("travel_start_date")
    var travelStartDate: String,
    @SerializedName("travel_end_date")
    var travelEndDate: String,
    @SerializedName("no_of_tablets")
    var noOfTablets: String? = null
) : Serializable
