/*
 * Gson holder for three string answers keyed seven_days, three_weeks and three_plus_weeks in the
 * JSON.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class MultiAnswer(
    @SerializedName("seven_days")
    val sevenDays: String,
    @SerializedName("three_weeks")
    val threeWeeks: String,
    @SerializedName("three_plus_weeks")
    val threePlusW: String
)
