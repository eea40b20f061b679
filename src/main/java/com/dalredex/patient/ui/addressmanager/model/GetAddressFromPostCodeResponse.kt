/*
 * Pairs a text status with the address results of a postcode lookup.
 */
package com.dalredex.patient.ui.addressmanager.model

data class GetAddressFromPostCodeResponse(var status: String, var results:ArrayList<AddressResultResponse>)
