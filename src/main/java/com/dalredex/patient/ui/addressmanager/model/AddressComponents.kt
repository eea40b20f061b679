/*
 * Describes one named part of a geocoded address: its full form, its short form and its type tags.
 */
package com.dalredex.patient.ui.addressmanager.model

import com.google.gson.annotations.SerializedName

data class AddressComponents(@SerializedName("long_name") val longName: String,
                             @SerializedName("short_name") val shortName: String,
                             @SerializedName("types") val types:ArrayList<String>)
