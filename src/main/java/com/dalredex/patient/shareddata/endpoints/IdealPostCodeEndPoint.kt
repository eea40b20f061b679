/*
 * Retrofit interface that looks up addresses by postcode. The postcode fills the path segment,
 * which Retrofit URL-encodes, and the key travels as the api_key query parameter.
 */
package com.dalredex.patient.shareddata.endpoints

import com.dalredex.patient.ui.addressmanager.model.GetAddressFromIdealPostCode

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface IdealPostCodeEndPoint {
    @GET("/v1/postcodes/{postcode}")
    fun getAddressBasedOnCode(
        @Path("postcode") postCode: String,
        @Query("api_key") authToken: String
    ): Observable<GetAddressFromIdealPostCode>
}
