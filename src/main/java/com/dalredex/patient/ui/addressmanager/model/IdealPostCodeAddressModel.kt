/*
 * Holds one postcode-lookup address as mutable strings. Gson uses each @SerializedName to map a
 * property to its snake_case JSON key, so line_1 fills addressLine1 and post_town fills postTown.
 */
package com.dalredex.patient.ui.addressmanager.model

import com.google.gson.annotations.SerializedName

class IdealPostCodeAddressModel(postCode: String, postTown: String,
                                addressLine1: String,addressLine2: String,
                                addressLine3: String, longitude: String,
                                latitude: String){
    @SerializedName(value="postcode")
    var postCode:String = postCode


    @SerializedName(value="post_town")
    var postTown = postTown

    @SerializedName(value="line_1")
    var addressLine1 = addressLine1


    @SerializedName(value= "line_2")
    var addressLine2 = addressLine2

    @SerializedName(value= "line_3")
    var addressLine3 = addressLine3

    /**
     * Coordinates are kept as strings here and must be parsed before any numeric use.
     */
    @SerializedName(value= "longitude")
    var longitude: String = longitude

    @SerializedName(value= "latitude")
    var latitude: String = latitude
}
