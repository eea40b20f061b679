/*
 * Lets the user pick a saved payment card and pay for a checkout hosted by
 * CheckoutPrivateMedicationActivity, whose finalAmount and appliedDiscountCode it reads directly.
 * The fragment is the SelectCardPresenter's view. onViewCreated injects the presenter, attaches
 * itself and asks for saved cards unless the amount is exactly zero. The presenter then calls back
 * populateCards, the loading and error methods, and the payment results. The adapter reports taps
 * through saveCard, which keeps one chosen card in currentSelectedCard. On the call summary path,
 * continue decodes the order JSON from the arguments, adds the card id and hands it to the
 * presenter, and the connectivity flag set by handleInternetAccess gates both buttons.
 */
package com.dalredex.patient.ui.paymentcards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.call.callsummary.CheckoutPrivateMedicationActivity
import com.dalredex.patient.ui.call.incomingcall.CallCompletedActivity
import com.dalredex.patient.ui.call.model.CallOrderData
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.paymentcards.cardfailed.PaymentFailedActivity
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardAdapter
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter
import com.google.gson.Gson
import javax.inject.Inject
import timber.log.Timber

/**
 * Class to pay for private medication orders
 */
class PaymentPrivateMedicationFragment : Fragment(), SelectCardPresenter.View,
    SelectCardAdapter.CardSaveInterface {

    companion object {
        const val FRAGMENT_TAG = "com.dalredex.patient.PaymentPrivateMedicationFragment"
    }

    @Inject
    lateinit var presenter: SelectCardPresenter
    /**
     * Starts true so both buttons work before the host first calls handleInternetAccess.
     */
    private var isInternetConnected: Boolean = true
    /**
     * successCardDeleted removes the adapter row at this index and notifies removal at the same
     * position.
     */
    private var currentPosition = -1
    /**
     * Assigned only in populateCards, so successCardDeleted before cards are loaded throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: SelectCardAdapter
    /**
     * Read from the IsFromCallSummary argument; it controls the button label, the zero-amount
     * layout, whether analytics is created and whether continue pays.
     */
    private var isFromCallScreen = false
    private var isForGeneralUse = false
    /**
     * Null means no card is chosen; continue then stops with a toast unless the amount is 0.0.
     */
    private var currentSelectedCard: PaymentCard? = null
    /**
     * Created only on the call summary path, so every capture method below sends nothing on other
     * paths.
     */
    private var mAnalytics: Analytics? = null

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           = The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          = If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState = If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getFragmentView(inflater, R.layout.fragment_payment_private_medication)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity!!.application as AppApplication).component.inject(this)
        presenter.injectView(this)
        // The cast throws ClassCastException if another activity hosts this fragment.
        val finalAmount: Double? = (activity as CheckoutPrivateMedicationActivity).finalAmount
        // Examples: null fetches cards, 12.5 fetches cards, and 0.0 skips the fetch because
        // nothing is charged.
        if (finalAmount == null || !(finalAmount == 0.0)) {
            presenter.getSavedPaymentCards()
        }
        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments bundle.
        isFromCallScreen = requireArguments().getBoolean("IsFromCallSummary", false)
        isForGeneralUse = requireArguments().getBoolean("IsForGeneralUse", false)
        if (isFromCallScreen) {
            mAnalytics = Analytics(requireActivity())
        }
        val btnAddPaymentMethod = requireView().findViewById<TextView>(R.id.btnAddPaymentMethod)
        btnAddPaymentMethod.setCustomClickListener(presenter.disposables) {
            if (isInternetConnected) {
                // Request code 165 is matched in onActivityResult, which reloads the cards when
                // the add screen returns isRefresh true.
                startActivityForResult(
                    AddPaymentCardActivity.newIntent(requireActivity()),
                    165
                )
            } else {
                internetNotAvailable()
            }
        }
        if (isFromCallScreen) {
            val btnCheckoutContinue = requireView().findViewById<Button>(R.id.btnCheckoutContinue)
            // Exactly 0.0 gives continue_text, while null or any other amount gives pay_now_text.
            btnCheckoutContinue.text = if (finalAmount != null && finalAmount == 0.0) {
                requireActivity().string_(R.string.continue_text)
            } else {
                requireActivity().string_(R.string.pay_now_text)
            }
            Timber.d("Final Amount 0:: $finalAmount")
            // Cards were never fetched for a zero amount, so the title, list and add button are
            // hidden and the no-payment panel is shown instead.
            if (finalAmount == 0.0) {
                requireView().findViewById<LinearLayout>(R.id.llPaymentTitle).gone()
                requireView().findViewById<LinearLayout>(R.id.llCardList).gone()
                requireView().findViewById<LinearLayout>(R.id.llNoPaymentNeeded).visible()
                requireView().findViewById<TextView>(R.id.btnAddPaymentMethod).gone()
            }
        }
        // Looked up again because the earlier local only exists inside the if block; this listener
        // is attached on every path.
        val btnCheckoutContinue = requireView().findViewById<Button>(R.id.btnCheckoutContinue)
        btnCheckoutContinue.setCustomClickListener(presenter.disposables) {
            if (isInternetConnected) {
                // Traces: no card with 20.0 shows the toast; no card with 0.0 goes on; no card
                // with null also shows the toast, since null != 0.0 is true.
                if (currentSelectedCard == null && finalAmount != 0.0) {
                    (activity as CheckoutPrivateMedicationActivity).charToast("Please select Payment method to continue")
                } else {
                    // Outside the call summary path a valid tap does nothing here.
                    if (isFromCallScreen) {
                        val data = addDataIntoBundleForCallSummary()
                        presenter.payCallSummaryAmount(
                            data,
                            (activity as CheckoutPrivateMedicationActivity).appliedDiscountCode
                        )
                    }
                }
            } else {
                internetNotAvailable()
            }
        }
        // Retry refetches the cards without checking the connectivity flag.
        requireView().findViewById<TextView>(R.id.btnRetry).setOnClickListener {
            presenter.getSavedPaymentCards()
        }
    }

    override fun showCardView() {
        setVisiblePaymentView(true)
    }

    /**
     * true shows the content and hides the offline view, and false does the reverse; the empty
     * view is hidden either way.
     */
    private fun setVisiblePaymentView(isShow: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.llEmptyView).gone()
        requireView().findViewById<LinearLayout>(R.id.llContentBg)
            .setVisibility(if (isShow) View.VISIBLE else View.GONE)
        requireView().findViewById<LinearLayout>(R.id.llInternetView)
            .setVisibility(if (isShow) View.GONE else View.VISIBLE)
    }

    /**
     * Method to add Payment Amount and card id into bundle for pay amount
     */
    private fun addDataIntoBundleForPrivateMedication(): String {
        // Reads the JSON under PrivateMedicationPlacedOrderData, sets both the card object and its
        // id, and serialises it again; a missing argument makes fromJson return null and the next
        // line throw.
        val data = Gson().fromJson(
            requireArguments().getString("PrivateMedicationPlacedOrderData"),
            PlaceOrderData::class.java
        )
        data.mPaymentCardForPrivateMedication = currentSelectedCard
        data.mCardId = currentSelectedCard?.cardId
        return Gson().toJson(data)
    }

    /**
     * Method to add Payment Amount and card id into bundle for pay amount and place medicine order
     */
    private fun addDataIntoBundleForCallSummary(): CallOrderData {
        // Decodes the CallSummaryOrderData JSON; cardId stays null when no card is chosen, as in
        // the zero-amount case.
        val data = Gson().fromJson(
            requireArguments().getString("CallSummaryOrderData"),
            CallOrderData::class.java
        )
        data.cardId = currentSelectedCard?.cardId
        return data
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that come back without an Intent are ignored, so the card list is not reloaded.
        if (data != null) {
            if (requestCode == 165 && data.getBooleanExtra("isRefresh", false)) {
                presenter.getSavedPaymentCards()
            }
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        val progressView = requireView().findViewById<LinearLayout>(R.id.progress)
        if (progressView != null) {
            progressView!!.setVisibility(if (isShow) View.VISIBLE else View.GONE)
        }
    }

    /**
     * true hides the list and the continue button and fills the empty panel with the wallet icon
     * and texts; false only reverses the three visibilities.
     */
    override fun showCardsNotFoundError(isShow: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.rvSavedCards)
            .setVisibility(if (isShow) View.GONE else View.VISIBLE)
        requireView().findViewById<LinearLayout>(R.id.llEmptyView)
            .setVisibility(if (isShow) View.VISIBLE else View.GONE)
        requireView().findViewById<Button>(R.id.btnCheckoutContinue)
            .setVisibility(if (isShow) View.GONE else View.VISIBLE)
        if (isShow) {
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon)
                .setImageResource(R.drawable.ic_empty_payment_card)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).text =
                requireActivity().string_(R.string.text_your_wallet)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).text =
                requireActivity().string_(R.string.text_your_wallet_desc)
        }
    }

    override fun internalServer() {
        requireView().findViewById<FrameLayout>(R.id.flRootView)
            .setSnackBar(requireActivity().string_(R.string.error_internal_server))
    }

    override fun showPaymentFailedScreen() {
        startActivity(
            PaymentFailedActivity.newIntent(
                requireActivity()
            )
        )
    }

    override fun populateCards(cardsObject: ArrayList<PaymentCard>) {
        // Example: for [A, B(primary), C] the indexes are [1], so B is marked selected and becomes
        // currentSelectedCard; with several primaries the last one ends up held.
        val primaryCardIndexes = cardsObject.indices.filter { cardsObject[it].isCardPrimary }
        primaryCardIndexes.forEach { cardsObject[it].isSelected = cardsObject[it].isCardPrimary; saveCard(cardsObject[it])}
        // A new adapter is built on every load, replacing the previous list and its selection
        // state.
        mAdapter = SelectCardAdapter(cardsObject,this)
        requireView().findViewById<RecyclerView>(R.id.rvSavedCards).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rvSavedCards).adapter = mAdapter
    }

    override fun displayMessage(message: String?) {
        if (message != null) {
            requireView().findViewById<FrameLayout>(R.id.flRootView).setSnackBar(message)
        }
    }

    override fun handleAppointmentConfirmed(appointment: Appointment) {
    }

    override fun handlePaymentCompleted() {
        val sharedPref = activity!!.getSharedPreferences("NotificationPref", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // The new cleared task removes the checkout screens from the back stack before the success
        // toast is shown.
        startActivity(Intent(CallCompletedActivity.newIntent(requireActivity()).apply {
            putExtra("FROM_CALL_SUMMARY", true)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }))
        requireActivity().resToast(R.string.call_purchase_payment_successful)
    }

    override fun internetNotAvailable() {
        // Showing the offline view hides the card content before the network snackbar appears.
        setVisiblePaymentView(false)
        requireView().findViewById<FrameLayout>(R.id.flRootView)
            .setSnackBar(requireActivity().string_(R.string.error_network))
    }

    override fun successCardDeleted() {
        // The row is removed from the list before notifying the same index; an emptied list then
        // switches to the empty wallet panel.
        mAdapter.mList.removeAt(currentPosition)
        mAdapter.notifyItemRemoved(currentPosition)
        if (mAdapter.mList.size == 0) showCardsNotFoundError(true)
    }

    override fun successSessionBooked() {
        // Nothing to be done here
    }

    override fun handlePreviousPayment() {
        //Nothing to do here
    }

    override fun showAppointmentPrice() {
        //Do nothing here
    }

    override fun saveCard(paymentCard: PaymentCard) {
        // Any unselected card clears the selection, even if it is not the card currently held.
        currentSelectedCard = if (paymentCard.isSelected) {
            paymentCard
        } else {
            null
        }
    }

    /**
     * Called by the host; it hides the content only when offline and attached, and coming back
     * online does not show the content again.
     */
    fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        if (activity != null && !isInternetConnected) {
            setVisiblePaymentView(false)
        }
    }

    override fun open3dswebview(url: String) {
        super.open3dswebview(url)
    }

    override fun captureAnalyticsForPrivateMedicationOrder(isFromMedicineSearch: Boolean, isFromCart: Boolean, deliveryType: String?, isFromCallSummary: Boolean) {
        if(mAnalytics != null) {
            val params = Bundle()
            // Example: isFromCart true gives "no" and "cart"; false with isFromMedicineSearch true
            // gives "yes" and "medicine_search".
            params.putString("ordered_using_buy_now", if (isFromCart) "no" else "yes")
            // Precedence is cart, then medicine search, then call summary, falling back to
            // medical_condition_search.
            params.putString("order_placed_from", if (isFromCart) "cart" else if (isFromMedicineSearch) "medicine_search" else if (isFromCallSummary) "call_summary" else  "medical_condition_search")
            mAnalytics!!.captureEvent("private_medication_order_placed", params)
        }
      }

    override fun captureAnalyticsForNominatedPharmacy(pharmacyName: String?, orderFrom: String) {
        // A null pharmacy name sends no event.
        pharmacyName?.let {
            if (mAnalytics != null) {
                val params = Bundle()
                params.putString("pharmacy_name", pharmacyName)
                params.putString("order_from", orderFrom)
                mAnalytics!!.captureEvent("nominated_pharmacy_for_order", params)
            }
        }
    }

    override fun captureAnalyticsForCallSummary(
        isSickNote: Boolean,
        isPrescription: Boolean,
        isReferralNote: Boolean
    ) {
        // Each true flag sends its own event, so all three true sends three events.
        if (isSickNote) {
            if (mAnalytics != null) {
                val params = Bundle()
                params.putString("is_selected", "yes")
                mAnalytics!!.captureEvent("call_summary_buy_sick_note", params)
            }
        }
        if (isPrescription) {
            if (mAnalytics != null) {
                val params = Bundle()
                params.putString("is_selected", "yes")
                mAnalytics!!.captureEvent("call_summary_buy_prescription", params)
            }
        }
        if (isReferralNote) {
            if (mAnalytics != null) {
                val params = Bundle()
                params.putString("is_selected", "yes")
                mAnalytics!!.captureEvent("call_summary_buy_referral_note", params)
            }
        }
    }

    override fun captureAnalyticsForCallSummaryAllDrugs(isBuyAllDrugs: Boolean) {
        if (mAnalytics != null) {
            val params = Bundle()
            params.putString("is_buy_all", if (isBuyAllDrugs) "yes" else "no")
            mAnalytics!!.captureEvent("call_summary_buy_all_drugs", params)
        }
    }

    override fun captureAnalyticsForDeletePaymentCard() {
    }

    override fun captureAnalyticsForPrivatePrescriptionOrder(orderItems: ArrayList<CallOrderItems>) {
        val params = Bundle()
        // One event is sent per item; the Bundle is reused and cleared after each send so keys
        // from one drug do not carry over.
        for (item in orderItems) {
            params.putString("drug_name", item.drugName)
            params.putString("ordered_from", "private_prescription_order")
            params.putInt("drug_quantity", item.quantity)
            if(mAnalytics != null) mAnalytics!!.captureEvent("ordered_drugs", params)
            params.clear()
        }
    }

    override fun captureAnalyticsForAppointment(reasonNotEmpty: Boolean, appointmentSlot:String, appointmentGp: String) {

    }
    /**
     * Shows the unverified-document error as a snackbar on the root layout.
     */
    override fun showUnverifiedAlert() {
        requireView().findViewById<FrameLayout>(R.id.flRootView)
            .setSnackBar(requireActivity().string_(R.string.error_order_unverified_doc))
    }
}
