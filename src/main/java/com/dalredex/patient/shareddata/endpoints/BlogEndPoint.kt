/*
 * Retrofit interface fetching a JSON feed parsed into a list of BlogModel items.
 */
package com.dalredex.patient.shareddata.endpoints

import com.dalredex.patient.ui.home.model.BlogModel

import io.reactivex.Observable

import retrofit2.http.GET

interface BlogEndPoint {
    @GET("/feed/json")
    fun getBlogContent(): Observable<ArrayList<BlogModel>>
}
