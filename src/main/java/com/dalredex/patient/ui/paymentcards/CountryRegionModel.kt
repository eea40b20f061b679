package com.dalredex.patient.ui.paymentcards

import java.io.Serializable

/** Data class used to represent country region data */
data class CountryRegionModel(var id: String, var name: String) : Serializable
