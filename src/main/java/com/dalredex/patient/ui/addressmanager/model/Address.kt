/*
 * Holds one saved address as Gson reads it from JSON, renaming snake_case keys to camelCase
 * properties; being Serializable, it can be passed whole between screens.
 */
package com.dalredex.patient.ui.addressmanager.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All properties, including the UI flag isSelected, feed the generated equals and hashCode, so
 * toggling a flag changes equality.
 */
data class Address(@SerializedName("id") val addressId: Int, var name: String?, var phone: String?,
                   @SerializedName("country_code") var countryCode: String?,
                   @SerializedName("phone_number") var phoneNumber: String?,
                   @SerializedName("line1") var addressLineOne: String?,
                   @SerializedName("line2") var addressLineTwo: String?,
                   @SerializedName("line3") var addressLineThree: String?,
                   var town: String?, var pincode: String?,
                   @SerializedName("is_primary") var isPrimaryAddress: Boolean,
                   @SerializedName("is_default") var isDefaultAddress: Boolean,
                   @SerializedName("label") var addressType: String? = null,
                   var isSelected: Boolean = false): Serializable
