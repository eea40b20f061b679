/*
 * Gson maps the JSON key "primary" to a nullable Address and "secondary" to a mutable list of
 * further addresses.
 */
package com.dalredex.patient.ui.profile.model

import com.dalredex.patient.ui.addressmanager.model.Address
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AddressResponseModel(
    @SerializedName("primary")
    val primaryAddress: Address?,

    @SerializedName("secondary")
    var secondaryAddressList:ArrayList<Address>

)
