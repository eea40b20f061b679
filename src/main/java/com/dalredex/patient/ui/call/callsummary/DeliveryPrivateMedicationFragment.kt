/*
 * Reads the order that arrives as JSON in the arguments, loads the patient's addresses and
 * preferred pharmacy through two presenters, and keeps whichever value each presenter reports. On
 * Continue, the checked radio button decides which of the two is written into the order. If the
 * checked option's data has not arrived yet, an error is shown instead. The updated order is
 * written back under the same key into the same arguments bundle, which is handed to the activity
 * for the payment step. Both presenters are released when the view is destroyed.
 */
package com.dalredex.patient.ui.call.callsummary

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.addressmanager.AddressManagerPresenter
import com.dalredex.patient.ui.addressmanager.model.Address
import com.dalredex.patient.ui.call.model.CallOrderData
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyPresenter
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_delivery_private_medication.*

/**
 * The delivery step of a call summary's checkout: the drugs ordered go to the patient's address or
 * wait at their preferred pharmacy. Continue goes on to the payment step with the order.
 */
class DeliveryPrivateMedicationFragment : Fragment(), PreferredPharmacyPresenter.View {

    // Reports to addressView rather than to the fragment, which implements only the pharmacy
    // presenter's View.
    @Inject
    lateinit var addressPresenter: AddressManagerPresenter

    @Inject
    lateinit var pharmacyPresenter: PreferredPharmacyPresenter

    // Both stay null until their presenter answers, and Continue refuses a choice whose value is
    // still null.
    private var address: Address? = null
    private var pharmacy: PreferredPharmacyModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getFragmentView(inflater, R.layout.fragment_delivery_private_medication)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity().application as AppApplication).component.inject(this)
        val orderData = Gson().fromJson(requireArguments().getString("CallSummaryOrderData"), CallOrderData::class.java)
        // A missing order or a missing shipping charge is shown as 0.0.
        tvDeliveryCharge.text = String.format(requireActivity().string_(R.string.text_delivery_charge), orderData.order?.shippingCharge ?: 0.0)
        addressPresenter.injectView(addressView)
        addressPresenter.getUserAddresses()
        pharmacyPresenter.injectView(this)
        pharmacyPresenter.getUserPharmacy()
        btnDeliveryContinue.setOnClickListener {
            // Example: if Deliver to address is checked before the addresses have loaded, address
            // is null and the click falls through to the error.
            if (rbDeliverToAddress.isChecked && address != null) {
                orderData.deliveryType = "Address"
                orderData.order?.addressId = address!!.addressId
            } else if (rbCollectFromPharmacy.isChecked && pharmacy != null) {
                // Only the chosen destination's fields are set; the other destination's fields
                // stay as they arrived.
                orderData.deliveryType = "Organization"
                orderData.organizationIdForPharmacy = pharmacy!!.id
                orderData.pharmacyName = pharmacy!!.name
            } else {
                displayMessage(requireActivity().string_(R.string.error_choose_delivery))
                return@setOnClickListener
            }
            // The order goes back under the key it was read from, in the bundle this fragment was
            // created with, so the payment step reads the updated order.
            requireArguments().putString("CallSummaryOrderData", Gson().toJson(orderData))
            (activity as CheckoutPrivateMedicationActivity).handleFragments(CheckoutPrivateMedicationActivity.PAYMENT, requireArguments())
        }
    }

    private val addressView = object : AddressManagerPresenter.View {
        override val context: Context? get() = activity

        // The default (or primary) address is the one the order goes to.
        override fun populateAddress(primaryAddressList: ArrayList<Address>, secondaryAddressList: ArrayList<Address>, selectedAddress: Address?) {
            // Falls back to the first primary address, then to the first secondary one. With none
            // of them, address stays null and the label is not changed.
            address = selectedAddress ?: primaryAddressList.firstOrNull() ?: secondaryAddressList.firstOrNull()
            address?.let {
                // Null and blank lines are dropped, so no empty segments appear. Example: with
                // line two blank, the label reads "1 High St, Leeds, LS1 1AA".
                tvDeliveryAddress.text = listOfNotNull(it.addressLineOne, it.addressLineTwo, it.addressLineThree, it.town, it.pincode)
                    .filter { line -> line.isNotBlank() }.joinToString(", ")
            }
        }

        // The remaining callbacks serve the address manager screen and do nothing here. Messages
        // and errors reuse the fragment's snackbar.
        override fun showLoadingIndicator(isShow: Boolean) {}
        override fun noAddressFound(isShow: Boolean) {}
        override fun showAddressListView() {}
        override fun displayMessage(message: String) = this@DeliveryPrivateMedicationFragment.displayMessage(message)
        override fun internalServer() = this@DeliveryPrivateMedicationFragment.internalServer()
        override fun addressSavedSuccess() {}
        override fun captureAnalyticsForUpdateAddress() {}
        override fun internetNotAvailable() = this@DeliveryPrivateMedicationFragment.internetNotAvailable()
    }

    // Both presenters are released with the view, since their replies write to its widgets.
    override fun onDestroyView() {
        super.onDestroyView()
        addressPresenter.safeDispose()
        pharmacyPresenter.safeDispose()
    }

    // A null message shows nothing.
    override fun displayMessage(message: String?) {
        message?.let { flDeliveryRoot.setSnackBar(it) }
    }

    override fun showLoadingIndicator(isShow: Boolean) {}
    override fun showPharmacyView(isShow: Boolean, isNotFound: Boolean) {}
    override fun noPharmacyFound(isShow: Boolean) {}

    // Kept so that Continue can put this pharmacy's id and name into the order.
    override fun populatePharmacy(pharmacy: PreferredPharmacyModel) {
        this.pharmacy = pharmacy
        tvDeliveryPharmacy.text = pharmacy.name
    }

    override fun internetNotAvailable() {
        displayMessage(requireActivity().string_(R.string.error_network))
    }

    override fun internalServer() {
        displayMessage(requireActivity().string_(R.string.error_internal_server))
    }
}
