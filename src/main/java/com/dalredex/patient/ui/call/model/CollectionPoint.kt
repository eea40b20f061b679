/*
 * Serializable contact details for a collection point, whose pickup location code may be null.
 */
package com.dalredex.patient.ui.call.model

import java.io.Serializable

data class CollectionPoint(
    var email: String,
    var phone: String,
    var pickupLocationCode: String?
): Serializable
