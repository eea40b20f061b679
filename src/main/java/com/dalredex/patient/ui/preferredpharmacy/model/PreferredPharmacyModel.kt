/*
 * Pharmacy record that the presenter builds with Gson from the response's "organization" object.
 * SerializedName maps the keys unique_number, pincode, org_type and organization_timings. Address,
 * coordinates and phone are nullable, while name, uniqueNumber, orgType and orgTimeList are
 * declared non-null. Gson fills fields by reflection, so a missing key can still leave those null
 * at runtime. It is Serializable along with its CollectionTimings list.
 */
package com.dalredex.patient.ui.preferredpharmacy.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PreferredPharmacyModel(val id: Int,
                                  val name: String,
                                  val line1: String?,
                                  val line2: String?,
                                  val line3: String?,
                                  val town: String?,
                                  val latitude: String?,
                                  val longitude: String?,
                                  @SerializedName("unique_number") val uniqueNumber: String,
                                  val phone: String?,
                                  @SerializedName("pincode") val pinCode: String?,
                                  @SerializedName ("org_type") val orgType: String,
                                  @SerializedName ("organization_timings") val orgTimeList:  ArrayList<CollectionTimings>,
                                  var isDefault: Boolean = false): Serializable
