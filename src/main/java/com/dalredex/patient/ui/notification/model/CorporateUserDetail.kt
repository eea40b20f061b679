/*
 * Gson model for corporate user detail JSON, whose params object is read into
 * CorporateUserDetailParams.
 */
package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName

/**
 * creation_source maps to Int, so its JSON value must be numeric.
 */
data class CorporateUserDetail(
	@SerializedName("creation_source")
	val creationSource: Int,

	@SerializedName("parent_tag")
	val parentTag: String,

	@SerializedName("params")
	val corporateUserDetailParams: CorporateUserDetailParams,

	@SerializedName("feature")
	val feature: String,

	@SerializedName("referring_link")
	val referringLink: String
)
