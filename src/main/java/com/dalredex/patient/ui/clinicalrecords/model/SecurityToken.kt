package com.dalredex.patient.ui.clinicalrecords.model

/**
 * security token
 */
data class SecurityToken(val token : String)
