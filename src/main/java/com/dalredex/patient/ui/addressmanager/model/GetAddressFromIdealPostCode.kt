/*
 * Maps a postcode lookup reply: the matching addresses under "result", a numeric code and a
 * message.
 */
package com.dalredex.patient.ui.addressmanager.model

import com.google.gson.annotations.SerializedName

class GetAddressFromIdealPostCode(@SerializedName("result") var resultList: List<IdealPostCodeAddressModel>,
                                  @SerializedName("code") var statusCode: Int,
                                  @SerializedName("message") var message: String)
