/*
 * Wraps a server reply for address requests: a numeric status, a success value kept as text, a
 * message and the address list.
 */
package com.dalredex.patient.ui.addressmanager.model

import com.google.gson.annotations.SerializedName

data class AddressResponse(@SerializedName("status") var status:Int,
                           @SerializedName("success") var success:String,
                           @SerializedName("message") var message:String,
                           @SerializedName("data") var data:ArrayList<Address>)
