/*
 * A mutable holder for the state built up while an order is placed. It holds flags for the entry
 * flow, the chosen surgery, pharmacy and exemption, the card and cart for private medication, and
 * contact details for collection. Every field starts as false or null, so each reader must check
 * it before use.
 */
package com.dalredex.patient.ui.paymentcards

import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.dalredex.patient.ui.nhsprescription.exemption.model.UserExemptionModel
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel

import java.util.ArrayList

class PlaceOrderData {

    var isFromMalariaCheckoutCart = false // true -- flow from malaria cart
    var isFromMedicineSearch = false // true -- flow from medi search
    var isFromCart = false
    var mUserSurgery: UserSurgery? = null
    var mPharmacyData: PreferredPharmacyModel? = null
    var mUserExemption: UserExemptionModel? = null
    /**
     * This flag is separate from mUserExemption, and nothing here keeps the two in step.
     */
    var hasExemption = false
    var mCardId: String? = null
    var mCartItemListForPrivateMedication: ArrayList<CartItemModel>? = null
    var mPaymentCardForPrivateMedication: PaymentCard? = null
    var mCollectUserEmail :String? = null
    var mCollectUserPhone :String? = null
}
