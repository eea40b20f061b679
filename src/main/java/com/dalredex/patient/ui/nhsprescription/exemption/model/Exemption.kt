/*
 * One option in an exemption list: its index, criteria text and a mutable selected flag.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.model

class Exemption(
    val index: String,
    val criteria: String,
    var isExemptionSelected: Boolean = false
)
