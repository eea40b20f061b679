/*
 * Holds one geocoding result as its list of address components.
 */
package com.dalredex.patient.ui.addressmanager.model

import com.google.gson.annotations.SerializedName

data class AddressResultResponse(@SerializedName("address_components")var addressComponents:ArrayList<AddressComponents>)
