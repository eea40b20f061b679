/*
 * Shows the payment step for three flows: paying a pending appointment, booking a new or
 * notification-started appointment, or confirming a subscription. It then sends the chosen card to
 * SelectCardPresenter. onCreate reads the flow key from the intent, and getExtrasAndHandleViews
 * fills the appointment fields from intent extras or from the booking kept in userHolder, then
 * asks the presenter for saved cards. The presenter answers through the View callbacks:
 * showAppointmentPrice works out the cost and may hide the cards for a free corporate booking,
 * populateCards fills the list, and the adapter's saveCard records the chosen card. The throttled
 * confirm button calls the presenter method that matches intentFrom, and the result callbacks open
 * the thank-you, sessions or failure screens.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.convertTimeSlots
import com.dalredex.patient.commons.extensions.convertToAppointmentDate
import com.dalredex.patient.commons.extensions.appointDateFormat
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.paymentcards.cardfailed.PaymentFailedActivity
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_select_card.*
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * This class is used for get patient payment information, and use according to it.
 */


@Suppress("NAME_SHADOWING")
class SelectCardActivity : BaseActivity(), SelectCardPresenter.View, SelectCardAdapter.CardSaveInterface {
    /**
     * These lateinit fields are set in onCreate or getExtrasAndHandleViews, depending on
     * intentFrom; reading one that the current flow never set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var intentFrom: String
    private lateinit var appointDate : String
    private lateinit var appointSlot : String
    private lateinit var appointId : String
    private lateinit var appointGp: String
    private lateinit var appointTime: String
    private var appointReason : String? = null
    /**
     * Stays null unless the booking flows copy it from userHolder; the confirm handler asserts it
     * non-null for those flows.
     */
    private var appointDateTime: String? = null
    private var pickedFile : File? = null
    private var geoLocationCheck = false
    private var gpInfoCheck = false
    private var discountCode : String? = null
    private var discountedPrice : Double? = null
    private var subscriptionPlanId = 0

    private var needToShowCard = true // false when a corporate member's appointment costs nothing, so no saved cards are shown

    lateinit var mAdapter: SelectCardAdapter

    /**
     * Filled by the component injection in onCreate, so it must not be touched before that line
     * runs.
     */
    @Inject lateinit var presenter: SelectCardPresenter

    @Inject
    lateinit var userHolder: UserHolder
    private var mAnalytics: Analytics? = null

    /**
     * Extra keys and flow values shared with the screens that start this one; intentFrom is
     * compared against the KEY_PAYMENT_*, KEY_NOTIFICATION_APPOINT and KEY_SUBSCRIPTION values.
     */
    companion object {

        const val PARAM_DISCOUNT_CODE         = "DiscountCode"
        const val KEY_APPOINT_DATE            = "APPOINTMENT_DATE"
        const val KEY_APPOINT_SLOT            = "APPOINTMENT_SLOT"
        const val KEY_APPOINT_ID              = "APPOINTMENT_ID"
        const val KEY_SUBSCRIBE_ID              = "SUBSCRIBE_ID"
        const val KEY_SUBSCRIBE_DESC            = "SUBSCRIBE_DESC"
        const val KEY_SUBSCRIBE_TITLE           = "SUBSCRIBE_TITLE"
        const val KEY_SUBSCRIBE_TOTAL_PRICE     = "SUBSCRIBE_TOTAL_PRICE"
        const val KEY_INTENT_FROM             = "KEY_INTENT_FROM"
        const val KEY_PAYMENT_PENDING         = "PAYMENT_PENDING"
        const val KEY_PAYMENT_BOOKAPPOINT     = "BOOK_APPOINTMENT"
        const val KEY_PAYMENT_NHS             = "PAYMENT_NHS"
        const val KEY_NOTIFICATION_APPOINT    = "NOTIFY_APPOINTMENT"
        const val KEY_FAILED_PAYMENT          = "FAILED_PAYMENT"
        const val KEY_SUBSCRIPTION            = "SUBSCRIPTION"
        const val GEO_LOCATION_CHECK          = "GeoLocationCheck"
        const val GP_INFO_CHECK               = "GPInfoCheck"
        const val KEY_NO_PREFERENCE           = "no preference"
        const val KEY_MALE_GP                 = "male gp"
        const val KEY_FEMALE_GP               = "female gp"
        const val KEY_FAILED_PAYMENT_ORDER_ID = "FAILED_PAYMENT_ORDER_ID"

        /**
         * Puts configKey as a true boolean, the flow key and the optional discount into the
         * intent. The pending-payment flow also needs KEY_APPOINT_DATE, KEY_APPOINT_SLOT and
         * KEY_APPOINT_ID added by the caller, because onCreate asserts them non-null.
         */
        fun newIntent(context: Context, intentFrom: String, configKey: String = "KEY_CLOSE_ENABLE" , discountCode : String? = null, discountedPrice : Double? = null): Intent {
            return Intent(context, SelectCardActivity::class.java)
                    .putExtra(configKey, true)
                    .putExtra(KEY_INTENT_FROM, intentFrom)
                    .putExtra(PARAM_DISCOUNT_CODE, discountCode)
                    .putExtra("discountedPrice", discountedPrice)
        }
    }

    override fun getContext(): Context = this

    /**
     * Only reacts to losing the connection; regaining it does not show the cards again here, the
     * retry button reloads them instead.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        if (!isInternetConnected) {
            setVisibleChooseCardView(isVisible = false)
        }
    }

    override fun getLayoutResId() = R.layout.activity_select_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Runs after inject so that presenter is already assigned when the view is attached to it.
        presenter.injectView(this)
        mAnalytics = Analytics(this);

        val mIntent = intent
        // The flow key must be present; the !! throws a NullPointerException otherwise.
        intentFrom        = mIntent.extras?.getString(KEY_INTENT_FROM)!!
        discountCode      = mIntent.getStringExtra(PARAM_DISCOUNT_CODE)
        geoLocationCheck  = mIntent.getBooleanExtra(GEO_LOCATION_CHECK, false)
        gpInfoCheck       = mIntent.getBooleanExtra(GP_INFO_CHECK, false)
        // getDoubleExtra needs a primitive default, so -1.0 marks "no discounted price" and is
        // turned back into null just below.
        discountedPrice   = mIntent.getDoubleExtra("discountedPrice", -1.0)

        if(discountedPrice == -1.0) {
            discountedPrice = null
        }

        // The booking flow loads cards inside getExtrasAndHandleViews, after its booking data has
        // been read, so it is skipped here.
        if(intentFrom != KEY_PAYMENT_BOOKAPPOINT) {
            presenter.getSavedPaymentCards()
        }
        getExtrasAndHandleViews()
        handleViewClicks()

        // Reloads the cards after a network error; presumably the presenter then calls
        // showCardView, which hides the offline view again.
        btnRetry.setOnClickListener {
            presenter.getSavedPaymentCards()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The confirm-button subscription from handleViewClicks is also added to
        // presenter.disposables, so it is released along with the presenter's work.
        presenter.safeDispose()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            checkIntentAndHandleBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hardware back and the toolbar home button share the same routing.
     */
    override fun onBackPressed() { checkIntentAndHandleBack() }

    override fun captureAnalyticsForPrivateMedicationOrder(isFromMedicineSearch: Boolean, isFromCart: Boolean, deliveryType: String?, isFromCallSummary: Boolean) {
        mAnalytics?.run {
            val param = Bundle()
            param.putString("ordered_using_buy_now" , if (isFromCart) "no" else "yes")
            // The first matching source wins: cart beats medicine search, which beats call
            // summary, and "medical_condition_search" is the fallback. For example,
            // isFromCart=false and isFromMedicineSearch=true gives "medicine_search" with
            // ordered_using_buy_now "yes".
            param.putString("order_placed_from" , if (isFromCart) "cart" else (if (isFromMedicineSearch) "medicine_search" else (if(isFromCallSummary) "call_summary" else "medical_condition_search")))
            captureEvent("private_medication_order_placed", param)
        }
    }

    override fun captureAnalyticsForNominatedPharmacy(pharmacyName: String?, orderFrom: String) {
        // With no nominated pharmacy, no event is logged.
        if (pharmacyName == null) {
            return
        }
        mAnalytics?.run {
            val bundle =  Bundle()

            bundle.putString("pharmacy_name", pharmacyName)
            bundle.putString("order_from", orderFrom)
            captureEvent("nominated_pharmacy_for_order", bundle)
        }

    }

    override fun showCardView() {
        setVisibleChooseCardView(isVisible = true)
    }

    private fun setVisibleChooseCardView(isVisible: Boolean) {
        // The card area and the offline view are always shown in opposite states.
        flContentBg.visibility = if (isVisible) View.VISIBLE else View.GONE
        tvSelectPayment.visibility = if (isVisible) View.VISIBLE else View.GONE
        llInternetView.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    override fun captureAnalyticsForAppointment(reasonNotEmpty: Boolean, appointmentSlot: String, appointmentGp: String) {
        val mParam = Bundle()
        mParam.putString("is_appointment_reason_fill_up", if(reasonNotEmpty) "yes" else "no")

        // Reads the appointGp field rather than the appointmentGp argument, so it needs the
        // booking flow to have set it. Any value other than the three keys adds no preference
        // entry, and the match is not case-sensitive.
        when (appointGp.toLowerCase()) {
            KEY_MALE_GP -> mParam.putString("appointment_preference", "male")
            KEY_FEMALE_GP -> mParam.putString("appointment_preference", "female")
            KEY_NO_PREFERENCE -> mParam.putString("appointment_preference", "no_preference")
        }
        mParam.putString("appointment_time_slot", "${appointmentSlot}_min")
        mAnalytics?.captureEvent("book_appointment", mParam)
    }

    override fun captureAnalyticsForPrivatePrescriptionOrder(orderItems: ArrayList<CallOrderItems>) {
        val param = Bundle()
        // Logs one event per drug. The same Bundle is reused and cleared after each event, so
        // values from one item do not carry over to the next.
        for (item in orderItems) {
            param.putString("drug_name", item.drugName)
            param.putString("ordered_from" , "private_prescription_order")
            param.putInt("drug_quantity" , item.quantity)

            mAnalytics?.captureEvent("ordered_drugs", param)
            param.clear()
        }
    }

    /**
     * These View callbacks have no effect on this screen.
     */
    override fun captureAnalyticsForCallSummary(isSickNote: Boolean, isPrescription: Boolean, isReferralNote: Boolean) {}

    override fun captureAnalyticsForCallSummaryAllDrugs(isBuyAllDrugs: Boolean) {}

    override fun captureAnalyticsForDeletePaymentCard() {}

    override fun showUnverifiedAlert() {}

    override fun internetNotAvailable() {
        setVisibleChooseCardView(isVisible = false)
        setSnackBar(rlSelectCard, string_(this, R.string.error_network))
    }

    /**
     * progress is null-checked before its visibility is set.
     */
    override fun showLoadingIndicator(isVisible: Boolean) { progress?.visibility = if (isVisible) View.VISIBLE else View.GONE }

    override fun internalServer() { setSnackBar(rlSelectCard, string_(this, R.string.error_internal_server)) }


    /**
     * Does nothing when showAppointmentPrice has cleared needToShowCard, so a free corporate
     * booking never shows a card list. The auto-renew checkbox is shown, with its font loaded from
     * assets, only in the subscription flow.
     */
    override fun populateCards(cardsObject: ArrayList<PaymentCard>) {
       if(needToShowCard) {
            mAdapter = SelectCardAdapter(cardsObject, this)
            rvSavedCards.layoutManager = LinearLayoutManager(this)
            rvSavedCards.adapter = mAdapter

            if (intentFrom != KEY_SUBSCRIPTION) {
                chkAutoRenew.gone()
            } else {
                val font: Typeface = Typeface.createFromAsset(assets, "fonts/gotham_book.otf")
                chkAutoRenew.typeface = font
                chkAutoRenew.visible()
            }
        }
    }

    /**
     * When true, swaps the list and heading for the empty-wallet message that points to the add
     * button. It is skipped entirely when cards are hidden for a free booking.
     */
    override fun showCardsNotFoundError(isVisible: Boolean) {
        if(needToShowCard) {
            rvSavedCards.visibility = if (isVisible) View.GONE else View.VISIBLE
            tvSelectPayment.visibility = if (isVisible) View.GONE else View.VISIBLE
            llEmptyView.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (isVisible) {
                ivEmptyErrorIcon.visible()
                tvEmptyErrorTitle.visible()
                tvEmptyErrorDesc.visible()
                ivEmptyErrorIcon.setImageResource(R.drawable.ic_empty_payment_card)
                tvEmptyErrorTitle.text = string_(this, R.string.text_your_wallet)
                tvEmptyErrorDesc.text = string_(this, R.string.text_your_wallet_desc_for_plus_sign)
            }
        }
    }

    override fun successCardDeleted() {}

    override fun successSessionBooked() {}

    /**
     * "No" leaves the user on this screen with a snackbar. "Yes" opens MySessions with
     * openPrevious set, and this screen stays in the back stack.
     */
    override fun handlePreviousPayment() {
        val dialogView = View.inflate(this, R.layout.dialog_previous_payment, null)
        val pendingPayDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        pendingPayDialog.setView(dialogView)


        val cancel = dialogView.findViewById<TextView>(R.id.previousPaymentNo)
        cancel.setOnClickListener {
            setSnackBar(rlSelectCard, string_(this, R.string.error_previous_payment))
            pendingPayDialog.dismiss()
        }

        val ok = dialogView.findViewById<TextView>(R.id.previousPaymentYes)
        ok.setOnClickListener {
            startActivity(MySessionsActivity.newIntent(this).putExtra("openPrevious", true))
            pendingPayDialog.dismiss()
        }
        pendingPayDialog.show()
    }

    override fun displayMessage(message: String?) {
        // A null message shows nothing.
        message?.let { setSnackBar(rlSelectCard, message) }
    }

    override fun handleAppointmentConfirmed(appointment: Appointment) {
        // The booked appointment goes to ThankYouActivity as a JSON string. The third argument is
        // true when the user has no document stored.
        val appointmentBookObj = Gson().toJson(appointment)
        startActivity(ThankYouActivity.newIntent(this,
                "FromAppointment", !(userHolder.userDocExist))
                .putExtra("AppointmentBookRes", appointmentBookObj))
        finish()
    }

    override fun handlePaymentCompleted() {
        // Every flow except pending clears the task and starts MySessions as its new root. The
        // pending flow instead returns result code 790 to the screen that started it.
        if (intentFrom != KEY_PAYMENT_PENDING) {
            startActivity(MySessionsActivity.newIntent(this).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            resToast(this,  R.string.payment_successful )
        } else {
            setResult(790, Intent())
            finish()
            resToast(this,  R.string.payment_successful  )
        }
    }

    override fun saveCard(paymentCard: PaymentCard) {
        // Called from the adapter when a card is tapped. It stores the card for the confirm
        // handler and enables the pay button.
        currentSelectedCard = paymentCard
        payNowEnable(isEnable = true)
    }

    /**
     * Stays null until a card is tapped; the confirm handler then sends a null or empty card id.
     */
    private var currentSelectedCard: PaymentCard? = null

    private fun getExtrasAndHandleViews() {
        when (intentFrom) {
            KEY_PAYMENT_PENDING -> {
                intent.apply {
                    // Pending payment takes its appointment details from intent extras, and each
                    // one must be present.
                    appointDate = extras?.getString(KEY_APPOINT_DATE)!!
                    appointSlot = extras?.getString(KEY_APPOINT_SLOT)!!
                    appointId = extras?.getString(KEY_APPOINT_ID)!!
                }
                paymentNhsItems.gone()
                paymentAppointDate.visible()
                paymentTitle.text = string_(this, R.string.pending_appointment_payment)
                paymentAppointDate.text = convertToAppointmentDate(appointDate)

                if(discountedPrice != null) {
                    paymentAppointTotalCost.text = "£" + toTwoDecimalPoints(discountedPrice!!)
                } else {
                    // Without a discount, the slot minutes are divided by 10 in integer division
                    // and multiplied by the base price. For example, slot "30" and a base of 25.0
                    // give 3 × 25 = "75.00", while slot "25" also counts as 2 units.
                    val mDiscountPrice = String.format("%.2f", (appointSlot.toInt() / 10) * appCommonResponseHolder.appointmentBasePrice)
                    paymentAppointTotalCost.text = "£$mDiscountPrice"
                }

                btnConfirmAppointment.text = string_(this, R.string.pay_now_text)
            }
            KEY_PAYMENT_BOOKAPPOINT, KEY_NOTIFICATION_APPOINT -> {
                // Both booking flows read the appointment that was stored in userHolder earlier,
                // not intent extras.
                val bookAppointmentData: BookAppointment = userHolder.bookAppointmentData
                bookAppointmentData.apply {
                    appointGp           = appointmentGp
                    appointDate         = appointmentDate
                    appointTime         = appointmentTime
                    appointSlot         = appointmentSlot
                    appointDateTime     = appointmentDateTime
                    // An empty stored path means no attachment.
                    pickedFile          = if(pickedFilePath != "")File(pickedFilePath) else null
                    appointReason       = appointmentReason
                }

                if(intentFrom == KEY_NOTIFICATION_APPOINT) {
                    // The notification flow formats the raw stored date and time slot; the direct
                    // booking flow shows the stored strings as they are.
                    paymentAppointDate.text = appointDateFormat(bookAppointmentData.appointmentDate) + " " +
                            convertTimeSlots(bookAppointmentData.appointmentTime)
                }else{
                    paymentAppointDate.text = "$appointDate $appointTime"
                }


                paymentNhsItems.gone()
                paymentAppointDate.visible()
                presenter.getSavedPaymentCards()
            }
        }
    }

    override fun showAppointmentPrice() {
        if (intentFrom == KEY_PAYMENT_BOOKAPPOINT || intentFrom == KEY_NOTIFICATION_APPOINT ) {

            with(appCommonResponseHolder) {
                var appointmentCost = 0f
                // Cost is counted per 10-minute unit. For a corporate subscription, count is the
                // number of units still allowed at the base price. Example: limit 5 and used 3
                // give count 2; a 30-minute slot gives 3 units, remaining 1, and cost 2 × base + 1
                // × exceeded. With count 0, fairCost is the exceeded price, so every unit costs
                // the exceeded price. When the slot fits within count, the cost is slot × base.
                val slot = appointSlot.toInt()/10
                if(isCorpSubscriptionExistInResponse) {
                    val count = appointmentMaxUsageLimit - appointmentUsageCount
                    var fairCost: Float

                    // if count = 0 -> all with fair cost
                    if(count == 0) {
                        fairCost = exceededFairUsagePrice
                    } else {
                        // first count slots at base price, remaining charged with fair usage price
                        fairCost = appointmentBasePrice
                    }

                    val  remaining  = slot - count

                    if( remaining  > 0) {
                        appointmentCost = count * fairCost + remaining  * exceededFairUsagePrice
                    } else { appointmentCost = slot * fairCost }


                }else{
                    appointmentCost = appointmentBasePrice * slot
                }

                // A zero cost under a corporate subscription hides the cards and the add button
                // and enables pay without a card, so bookAppointment then receives a null card id.
                // needToShowCard also stops later populateCards and showCardsNotFoundError calls
                // from bringing the list back.
                if(appointmentCost == 0f && isCorpSubscriptionExistInResponse) {
                    needToShowCard = false
                    svCards.gone()
                    tvSelectPayment.gone()

                    tvSubscriptionInfo.visible()
                    payNowEnable(true)

                    ivAddNewCard.gone()
                } else {
                    needToShowCard = true
                    svCards.visible()
                    tvSubscriptionInfo.gone()
                    ivAddNewCard.visible()
                }

                // A discounted price replaces only the displayed total; the card-hiding decision
                // above still uses the computed cost.
                if(discountedPrice != null) {
                    paymentAppointTotalCost.text = "£${String.format("%.2f",discountedPrice)}"
                } else {
                    paymentAppointTotalCost.text = "£${String.format("%.2f",appointmentCost)}"
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        // 165 is the request code used for AddPaymentCardActivity below. Cards are reloaded only
        // when that screen returns isRefresh=true, and a null result is ignored.
        if (requestCode == 165 && data.getBooleanExtra("isRefresh", false))
             presenter.getSavedPaymentCards()

    }

    private fun handleViewClicks() {
        ivAddNewCard.setOnClickListener {
            startActivityForResult(AddPaymentCardActivity.newIntent(this), 165)
        }

        // throttleFirst drops any further taps within 1000 ms of an accepted one, so a double tap
        // sends only one payment or booking request.
        RxView
                .clicks(btnConfirmAppointment)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {
                            when (intentFrom) {
                                // Without a card chosen through saveCard the server asks
                                // for one.
                                KEY_PAYMENT_PENDING -> presenter.payBookedAppointment(
                                        appointmentId = appointId,
                                        cardId = currentSelectedCard?.cardId ?: "")

                                // appointDateTime must have been set from the stored booking; the
                                // !! throws a NullPointerException otherwise.
                                KEY_PAYMENT_BOOKAPPOINT, KEY_NOTIFICATION_APPOINT -> presenter.bookAppointment(
                                        currentSelectedCard?.cardId, appointGp, appointDateTime!!, appointSlot,
                                        pickedFile, appointReason ?: "", discountCode)
                                KEY_SUBSCRIPTION -> {
                                    // A subscription is confirmed only once a card has been
                                    // chosen; with none, the tap does nothing.
                                    currentSelectedCard?.cardId?.let {
                                        presenter.confirmSubscription(subscriptionPlanId, it, chkAutoRenew.isChecked)
                                    }
                                }
                            }
                        }
                )
                .addTo(presenter.disposables)
    }



    /**
     * Asks for confirmation, and on "yes" clears the task, starts HomeActivity as the new root and
     * finishes this screen.
     */
    private fun cancelAppointDialog() {
        val dialogView = View.inflate(this ,R.layout.dialog_cancel_appointment, null)
        val cancelAppointmentDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        cancelAppointmentDialog.setView(dialogView)

        val cancel = dialogView.findViewById<TextView>(R.id.cancelAppointNo)
        cancel.setOnClickListener {
            cancelAppointmentDialog.dismiss()
        }

        val ok = dialogView.findViewById<TextView>(R.id.cancelAppointYes)
        ok.setOnClickListener {
            cancelAppointmentDialog.dismiss()

            val intent = HomeActivity.newIntent(this@SelectCardActivity).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()

        }

        cancelAppointmentDialog.show()
    }

    /**
     * Reuses the cancel-appointment layout with subscription texts; on "yes" it resets to
     * HomeActivity just like cancelAppointDialog.
     */
    private fun cancelSubscriptionDialog() {
        val dialogView = View.inflate(this ,R.layout.dialog_cancel_appointment, null)
        val cancelSubsctiptionDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        cancelSubsctiptionDialog.setView(dialogView)

        // headers
        dialogView.findViewById<TextView>(R.id.cancelAppointHeader).text = string_(this, R.string.cancel_subscription)
        dialogView.findViewById<TextView>(R.id.cancelAppointInfo).text = string_(this, R.string.cancel_subscription_info)


        val cancel = dialogView.findViewById<TextView>(R.id.cancelAppointNo)
        cancel.setOnClickListener {
            cancelSubsctiptionDialog.dismiss()
        }

        val ok = dialogView.findViewById<TextView>(R.id.cancelAppointYes)
        ok.setOnClickListener {
            cancelSubsctiptionDialog.dismiss()
            val intent = HomeActivity.newIntent(this@SelectCardActivity).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
        }

        cancelSubsctiptionDialog.show()
    }

    private fun checkIntentAndHandleBack() {
        // The booking flow uses normal back navigation. Intents carrying IsFromSignIn ask for
        // confirmation first, and every other case simply finishes.
        if (intentFrom == KEY_PAYMENT_BOOKAPPOINT )
            super.onBackPressed()
        else if(intent.hasExtra("IsFromSignIn")){
          cancelSubscriptionDialog()
        }
        else
            finish()
    }

    /**
     * The disabled state is shown by dimming the button to half alpha.
     */
    private fun payNowEnable(isEnable: Boolean) {
        if (isEnable) {
            btnConfirmAppointment.isEnabled = true
            btnConfirmAppointment.alpha = 1f
        } else {
            btnConfirmAppointment.isEnabled = false
            btnConfirmAppointment.alpha = 0.5f
        }
    }

    override fun showPaymentFailedScreen() {
        // Opens the failure screen while this one stays in the back stack.
        startActivity(PaymentFailedActivity.newIntent(this))
    }

}
