/*
 * Wraps one billing Address, which may be null.
 */
package com.dalredex.patient.ui.paymentcards.model

import com.dalredex.patient.ui.addressmanager.model.Address

class BillingAddressModel (
    val billingAddress: Address?
)
