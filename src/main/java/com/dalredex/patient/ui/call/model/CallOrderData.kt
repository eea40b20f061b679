/*
 * Mutable holder gathering an appointment's card, delivery, downloads, order, prescriptions and
 * items, plus pharmacy details.
 */
package com.dalredex.patient.ui.call.model

import java.util.ArrayList

class CallOrderData {
    var appointmentId: Int = 0
    var cardId: String? = null
    var deliveryType: String? = null
    var downloads: CallDownloads? = null
    var order: CallOrder? = null
    /**
     * Both lists start empty rather than null, so items can be added directly.
     */
    var prescription: ArrayList<CallPrescription> = ArrayList()
    var orderItems: ArrayList<CallOrderItems> = ArrayList()

    var organizationIdForPharmacy: Int = -1
    var pharmacyName: String = ""
}
