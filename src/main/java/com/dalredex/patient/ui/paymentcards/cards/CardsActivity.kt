/*
 * Shows the patient's saved payment cards and lets them add, delete or make a card primary, while
 * SelectCardPresenter does the loading and server calls. onCreate injects the presenter, binds
 * this activity as its view and asks for the cards. The presenter then reports back through the
 * View callbacks, such as populateCards, showCardsNotFoundError, internetNotAvailable and
 * successCardDeleted, which switch between the list, empty and offline layouts. Row actions come
 * from CardsAdapter through CardsInterface and open confirmation dialogs before calling the
 * presenter. Adding a card goes through AddPaymentCardActivity with request code 165, and its
 * result can trigger a reload.
 */
package com.dalredex.patient.ui.paymentcards.cards

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter
import kotlinx.android.synthetic.main.activity_cards.*
import javax.inject.Inject

class CardsActivity : BaseActivity(), SelectCardPresenter.View,
    CardsAdapter.CardsInterface {

    /**
     * Set by the component in onCreate; every presenter call depends on that injection having run
     * first.
     */
    @Inject
    lateinit var presenter: SelectCardPresenter

    /**
     * Assigned only in populateCards; the dialog "no" handlers rebind rows through it, so they
     * rely on the list having been populated.
     */
    private lateinit var mAdapter: CardsAdapter

    private var mAnalytics: Analytics? = null

    /**
     * Holds the last connectivity state that the base class reported through handleInternetAccess.
     */
    private var internetConnected: Boolean = true

    /**
     * Starts at -1 and becomes the adapter position of the card whose deletion the user confirmed.
     */
    private var currentPosition: Int = -1



    override fun open3dswebview(url: String) {
        super.open3dswebview(url)
    }


    /**
     * Only losing the connection changes the layout here; regaining it leaves the offline view up
     * until showCardView or a successful reload changes it.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
        if (!isInternetConnected) {
            setVisibleCardView(false)
        }
    }

    override fun handlePaymentCompleted() {
        // Do nothing.
    }

    override fun handlePreviousPayment() {
        // Do nothing.
    }

    override fun showAppointmentPrice() {
        // Do nothing.
    }

    override fun handleAppointmentConfirmed(appointment: Appointment) {
        // Do nothing.
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cards
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)

        tvTitle.gone()
        toolbar.backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)

        mAnalytics = Analytics(this)

        // Starts the first load as soon as the screen exists; the outcome arrives through
        // populateCards, showCardsNotFoundError or the error callbacks.
        presenter.getSavedPaymentCards(false)

        // The add icon and the empty-state button open the same screen with request code 165, the
        // value onActivityResult checks for.
        ivAddNewCard.setCustomClickListener(presenter.disposables) {
            startActivityForResult(AddPaymentCardActivity.newIntent(this), 165)
        }
        btnEmptyAddContent.setCustomClickListener(presenter.disposables) {
            startActivityForResult(AddPaymentCardActivity.newIntent(this), 165)
        }

        // Retry sends the same load request again; the presenter's callbacks restore the right
        // layout.
        btnRetry.setOnClickListener {
            presenter.getSavedPaymentCards(false)
        }
    }


    override fun showCardView() {
        setVisibleCardView(true)
    }

    /**
     * Keeps the content area and the offline panel mutually exclusive: false shows llInternetView
     * and hides flContentBg, and true does the opposite.
     */
    private fun setVisibleCardView(isShow: Boolean) {

        flContentBg.visibility = if (isShow) View.VISIBLE else View.GONE
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE

    }


    companion object {

        fun newIntent(context: Context): Intent {
            val intent = Intent(context, CardsActivity::class.java)
            // Every launch through newIntent carries KEY_BACK_ENABLE set to true.
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no result intent there is nothing to read, so no message is shown and no reload
        // happens.
        if (data == null) return
        if (requestCode == 165) {
            // The two extras are checked independently, so one result can both show a failure
            // message and reload the list.
            if (data.hasExtra("failedMessage"))
                displayMessage(data.getStringExtra("failedMessage"))
            if (data.getBooleanExtra("isRefresh", false))
                presenter.getSavedPaymentCards(false)
        }
    }

    override fun captureAnalyticsForDeletePaymentCard() {
        // Logs nothing while mAnalytics is still null, which is the case only before onCreate
        // assigns it.
        mAnalytics?.let {
            val params = Bundle()
            params.putString("is_deleted", "yes")
            it.captureEvent("deleted_payment_card", params)
        }
    }

    /**
     * Show loading indicator.
     */
    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * This is used to display Server error.
     */
    override fun internalServer() {
        // Keeps the content area visible, so any list already shown stays on screen under the
        // error snackbar.
        flContentBg.visible()
        rlCards.setSnackBar(string_(R.string.error_internal_server))
    }

    /**
     * pass data to RecyclerViewAdapter.
     *
     * @param cardsObject list of patient pay cards.
     */
    override fun populateCards(cardsObject: ArrayList<PaymentCard>) {
        // A new adapter is built on every load, replacing the previous list instead of updating it
        // in place.
        mAdapter = CardsAdapter(this, cardsObject, baseUserHolder)
        rvSavedCards.layoutManager = LinearLayoutManager(this)
        rvSavedCards.adapter = mAdapter
    }

    /**
     *  * This is used to display no card found error message.
     *
     */
    override fun showCardsNotFoundError(isShow: Boolean) {
        // For example, with isShow true the list and add icon are hidden and the empty view with
        // its own add button appears; with false the list comes back and the empty view goes away.
        llInternetView.gone()
        flContentBg.visibility = if (isShow) View.GONE else View.VISIBLE
        ivAddNewCard.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        btnEmptyAddContent.visibility = if (isShow) View.VISIBLE else View.GONE
        // The empty-state icon and texts are set whether or not the empty view is shown.
        ivEmptyErrorIcon.setImageResource(R.drawable.ic_nopayment)
        tvEmptyErrorTitle.text = string_(R.string.text_no_payment)
        tvEmptyErrorDesc.text = string_(R.string.text_no_payment_desc)
        btnEmptyAddContent.text = string_(R.string.add_payment_card)
    }

    override fun showUnverifiedAlert() {
        // Do nothing.
    }

    /**
     * Show error messages.
     */
    override fun displayMessage(message: String?) {
        // Null messages are ignored, which covers a failedMessage extra that reads back as null.
        message?.let {
            rlCards.setSnackBar(it)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun successSessionBooked() {
        // Do nothing.
    }

    override fun showPaymentFailedScreen() {
        // Do nothing.
    }

    /**
     * handled when no internet connection is available.
     */
    override fun internetNotAvailable() {
        setVisibleCardView(false)
        rlCards.setSnackBar(string_(R.string.error_network))
    }

    /**
     * Make card as a primary click.
     */
    override fun makeCardPrimary(cardId: String, position: Int) {
        // A new dialog is inflated on each request, so no dialog state carries over between rows.
        val dialogView = View.inflate(this, R.layout.dialog_make_primary_card, null)
        val makePrimaryCardDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        makePrimaryCardDialog.setView(dialogView)


        /**
         * This is used to no click of make primary card dialog box.
         */
        dialogView.findViewById<TextView>(R.id.MakePrimaryCardNo).setOnClickListener {
            makePrimaryCardDialog.dismiss()
            // Declining rebinds the row at that position so it goes back to the way the adapter
            // draws it.
            mAdapter.notifyItemChanged(position)
        }


        /**
         * This is used to yes click of make primary card dialog box.
         */
        dialogView.findViewById<TextView>(R.id.MakePrimaryCardYes).setOnClickListener {
            // Confirming passes only the card id to the presenter; the row is not rebound here.
            presenter.makeCardAsPrimary(cardId)
            makePrimaryCardDialog.dismiss()
        }
        makePrimaryCardDialog.show()
    }

    /**
     * manually refresh after successfully deleted patient pay card.
     */
    override fun successCardDeleted() {
        // Reloads the whole list from the presenter instead of removing the deleted row locally.
        presenter.getSavedPaymentCards(false)
    }

    /**
     * delete card Dialog box.
     */
    override fun deleteCard(cardId: String, position: Int) {
        deleteCardDialog(cardId, position)
    }

    /**
     * delete card Dialog box.
     */
    private fun deleteCardDialog(cardId: String, position: Int) {
        // Reuses the appointment-cancel dialog layout and replaces its icon and texts with the
        // card-deletion wording.
        val dialogView = View.inflate(this, R.layout.dialog_appointment_cancel, null)
        val deleteCardDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        deleteCardDialog.setView(dialogView)
        dialogView.findViewById<ImageView>(R.id.ivCancel).setImageDrawable(resources.getDrawable(R.drawable.ic_card_delete))
        dialogView.findViewById<TextView>(R.id.cancelAppointHeader).text = getString(R.string.delete_card_text)
        dialogView.findViewById<TextView>(R.id.cancelAppointInfo).text = getString(R.string.delete_card_info)
        dialogView.findViewById<TextView>(R.id.cancelAppointNo).text = getString(R.string.cancel)
        dialogView.findViewById<TextView>(R.id.cancelAppointYes).text = getString(R.string.lbl_remove)

        /**
         * This is used to no click of delete card dialog box.
         */
        dialogView.findViewById<TextView>(R.id.cancelAppointNo).setOnClickListener {
            deleteCardDialog.dismiss()
            // As in the primary-card dialog, cancelling rebinds the row so it is drawn again
            // unchanged.
            mAdapter.notifyItemChanged(position)
        }


        /**
         * This is used to yes click of delete card dialog box.
         */
        dialogView.findViewById<TextView>(R.id.cancelAppointYes).setOnClickListener {
            // The position is stored before the delete request is sent.
            currentPosition = position
            presenter.deleteSavedCard(cardId)
            deleteCardDialog.dismiss()
        }
        deleteCardDialog.show()
    }


    override fun onResume() {
        super.onResume()
        // Reports the screen view on every resume, including returns from the add-card screen.
        mAnalytics?.captureCurrentScreen(
            this as Activity,
            "My Payment Method",
            CardsActivity::class.java.simpleName
        )
    }

    /**
     * This screen has no appointment or order analytics, so these View hooks are left empty.
     */
    override fun captureAnalyticsForAppointment(
        reasonNotEmpty: Boolean,
        appointmentSlot: String,
        appointmentGp: String
    ) {
    }

    override fun captureAnalyticsForCallSummary(
        isSickNote: Boolean,
        isPrescription: Boolean,
        isReferralNote: Boolean
    ) {
    }

    override fun captureAnalyticsForCallSummaryAllDrugs(isBuyAllDrugs: Boolean) {
    }

    override fun captureAnalyticsForNominatedPharmacy(pharmacyName: String?, orderFrom: String) {
    }

    override fun captureAnalyticsForPrivateMedicationOrder(
        isFromMedicineSearch: Boolean,
        isFromCart: Boolean,
        deliveryType: String?,
        isFromCallSummary: Boolean
    ) {
    }

    override fun captureAnalyticsForPrivatePrescriptionOrder(orderItems: ArrayList<CallOrderItems>) {
    }


    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its disposables, including the ones the click listeners were
        // registered with in onCreate.
        presenter.safeDispose()
    }
}
