/*
 * Converts an unsuccessful Retrofit response's error body into a GetAddressFromIdealPostCode using
 * the Retrofit instance's registered converter. If conversion throws IOException, it returns an
 * empty result built from an empty list, zero and an empty string.
 */
package com.dalredex.patient.shareddata.provider

import com.dalredex.patient.ui.addressmanager.model.GetAddressFromIdealPostCode

import java.io.IOException

import retrofit2.Response
import retrofit2.Retrofit

class IdealPostCodeApiError {

    companion object {
        fun getError(retrofit: Retrofit,
                     response: Response<*>): GetAddressFromIdealPostCode {

            val converter = retrofit.responseBodyConverter<GetAddressFromIdealPostCode>(GetAddressFromIdealPostCode::class.java, arrayOf())

            return try {
                converter.convert(response.errorBody())!!
            } catch (e: IOException) {
                GetAddressFromIdealPostCode(ArrayList(), 0, "")
            }
        }
    }
}
