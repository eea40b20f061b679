/*
 * Gson reads a drug's id and name, and maps "supplier_name" to supplierName.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class Drug(
    val id: Int,
    val name: String,
    @SerializedName("supplier_name")
    val supplierName: String
)
