/*
 * Gson reads one family history entry; disorder is nullable, so it may be absent.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class FamilyHistory (
    @SerializedName("id")
    val familyHistoryId: Int,
    @SerializedName("disorder")
    val disorder: String?
)
