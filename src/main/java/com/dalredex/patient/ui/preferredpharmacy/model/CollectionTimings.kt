/*
 * Holds one day's time window for a pharmacy. Gson maps the start_time and end_time keys to
 * camelCase properties.
 */
package com.dalredex.patient.ui.preferredpharmacy.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CollectionTimings(var id: Int,
                             var day : String,
                             @SerializedName("start_time") var startTime: String,
                             @SerializedName ("end_time") var endTime: String,
                             var showDay: Boolean = true): Serializable
