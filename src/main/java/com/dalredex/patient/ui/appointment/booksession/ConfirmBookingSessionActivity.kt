/*
 * Shows a summary of a pending session booking, works out its cost, lets the user apply or remove
 * a discount code, and then hands the total to the card payment screen. The booking comes from
 * userHolder.bookAppointmentData and the pricing data comes from a JSON extra read in onCreate.
 * initView works out the session count, the per-session price and any free-session deduction, and
 * it sets which cost rows are visible. setSessionCost and setTotalCost turn those fields into the
 * displayed amounts. DiscountCodePresenter reports a code check through onDiscountCodeVerified or
 * onDiscountCodeVerificationFailed, and those callbacks change the same price fields that the
 * confirm button later saves and passes on.
 */
package com.dalredex.patient.ui.appointment.booksession

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.appointDateFormat
import com.dalredex.patient.commons.extensions.changeTextStyle
import com.dalredex.patient.commons.extensions.convertDateToValidateDiscountFormat
import com.dalredex.patient.commons.extensions.convertTimeSlotsWithoutUTC
import com.dalredex.patient.commons.extensions.getTimeStampFromConfirmSession
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsCommon
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPaymentActivity
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject

class ConfirmBookingSessionActivity : BaseActivity(), DiscountCodePresenter.View, SelectCardPresenter.View {
    /**
     * Does nothing beyond passing the URL on to the base class.
     */
    override fun open3dswebview(url: String) {
        super.open3dswebview(url)
    }


    @Inject
    lateinit var presenter: DiscountCodePresenter

    /**
     * Read again from userHolder in both onCreate and onResume, so it reflects the booking as it
     * was last saved there.
     */
    private lateinit var sessionData: BookAppointment

    /**
     * Parsed from the COMMON_DATA extra; the pricing code in initView and onResume dereferences it
     * with !!, so a missing extra makes those steps throw.
     */
    private var commonData: AvailableSlotsCommon? = null

    /**
     * Left empty.
     */
    override fun captureAnalyticsForAppointment(
        reasonNotEmpty: Boolean,
        appointmentSlot: String,
        appointmentGp: String
    ) {

    }

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Stays 1 for a single booking; it is replaced by the recurring count, or for corporateId 66
     * by slot length divided by default duration.
     */
    private var sessionCount: Int = 1
    private var sessionCost = 0.0
    private var discountedCode: String? = null
    /**
     * Amount subtracted from the session cost. Free sessions set it in initView and a verified
     * code sets it in onDiscountCodeVerified; whichever runs last wins.
     */
    private var localDiscountedPrice = 0.0
    /**
     * Total handed to the payment screen; it is set either by setTotalCost or directly from a
     * verified code's price.
     */
    private var finalTotalCost = 0.0
    /**
     * Per-session price: exceededFairUsagePrice when a free-appointment count is present,
     * otherwise appointmentBasicPrice, and possibly replaced by the price a verified code returns.
     */
    private var modifiedPrice = 0.0

    /**
     * Number of free sessions deducted, capped at sessionCount.
     */
    private var freeSession = 0

    @Inject
    lateinit var bookPresenter: SelectCardPresenter

    companion object {
        const val COMMON_DATA = "Common"
        const val FREE_SESSION_APPOINTMENT = "FreeSessionCount"
        /**
         * Packs the pricing JSON under COMMON_DATA and sets the back-enable flag for the started
         * screen.
         */
        fun newIntent(context: Context, commonData: String): Intent {
            val intent = Intent(context, ConfirmBookingSessionActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(COMMON_DATA, commonData)

            return intent
        }
    }


    /**
     * The saved theme is applied before super.onCreate so that it affects the views created
     * afterwards; -1 means no theme was saved.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val themeResId: Int =
            getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE).getInt(
                "themeResId",
                -1
            )
        if (themeResId != -1) {
            setTheme(themeResId)
        }
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).gone()
        statusBarColor(this, Color.WHITE)
        /*Setting Logo instead of Title on Toolbar*/
        findViewById<ImageView>(R.id.ivLogoInTitle).visible()
        findViewById<TextView>(R.id.tvCancel).visible()
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        bookPresenter.injectView(this)
        sessionData = userHolder.bookAppointmentData
        // Gson returns null for a null JSON string, so commonData is null when the extra is
        // absent.
        commonData = Gson().fromJson(
            intent.extras?.getString(COMMON_DATA),
            AvailableSlotsCommon::class.java
        )
        // initView needs both sessionData and commonData in place, and it must run before
        // handleClickEvent.
        initView()
        handleClickEvent()

    }

    /**
     * This also runs right after onCreate. When the saved booking says a code was applied but no
     * longer holds one, the screen clears its local code and returns to the fair-usage price.
     */
    override fun onResume() {
        super.onResume()
        sessionData = userHolder.bookAppointmentData
        if (sessionData.wasDiscountCodeApplied && sessionData.discountCode==null) {
            // This clicks only have an effect if onDiscountCodeVerified has already attached the
            // remove listener; without it the click does nothing.
            findViewById<TextView>(R.id.tvRemove).performClick()
            discountedCode = null
            // Throws if commonData or its exceededFairUsagePrice is null.
            modifiedPrice = commonData!!.exceededFairUsagePrice!!
            setSessionCost()
            setTotalCost()

        }
    }

    private fun initView() {

        //Set the title on top of Doctors Details
        when (sessionData.corporateId) {
            // corporateId 66 and 65 get their own heading text; any other value keeps the heading
            // from the layout.
            66 -> {
                findViewById<TextView>(R.id.tvDoctorTitle).text =
                    this.string_(R.string.text_clinician_details)
            }

            65 -> {
                findViewById<TextView>(R.id.tvDoctorTitle).text =
                    this.string_(R.string.text_counsellor_details)
            }

            else -> {

            }

        }
        // The cost summary rows are hidden only for the pairs (userCorporate 65, corporateId 65)
        // and (64, 65). Every other pair shows them. The discount section is made visible in both
        // cases, but it may be hidden again further down.
        if (!((userHolder.userCorporate == 65
                    && sessionData.corporateId == 65)
                    ||
                    (userHolder.userCorporate == 64
                    && sessionData.corporateId == 65))
        ) {
            findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSummary).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTotalCost).visibility = View.VISIBLE
            findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlTotalCost).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llDiscountCostSection).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llDiscountCostSection).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDiscountLabel).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.GONE
            findViewById<TextView>(R.id.tvSummary).visibility = View.GONE
            findViewById<View>(R.id.viewLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTotalCost).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlTotalCost).visibility = View.GONE
        }
        /*Setting therapist and session details*/
        findViewById<TextView>(R.id.tvTherapistName).text = sessionData.therapistName
        // Maps the appointment type to a label. For face_to_face it also shows the location row,
        // but only when the address is not blank.
        findViewById<TextView>(R.id.tvSessionType).text = when (sessionData.appointmentType) {
            "video" -> {
                "Video Call"
            }
            "phone_call" -> {
                "Phone Call"
            }
            "face_to_face" -> {
                if (!sessionData.therapistAddress.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.llLocationConfirm).visible()
                    findViewById<TextView>(R.id.tvLocation).text = sessionData.therapistAddress
                }
                "Face to Face"
            }
            else -> {
                "-"
            }
        }


        if (sessionData.isRecurring) {
            // Throws if recurringSessionCount is null or not a number. An unknown recurringType
            // leaves the date text as it was.
            sessionCount = sessionData.recurringSessionCount!!.toInt()
            when (sessionData.recurringType) {
                "daily" -> {
                    findViewById<TextView>(R.id.tvSessionDate).text =
                        "Daily from " + sessionData.appointmentDateTime.appointDateFormat()
                }
                "weekly" -> {
                    findViewById<TextView>(R.id.tvSessionDate).text =
                        "Weekly on " + sessionData.recurringWeekDays

                }
                "monthly" -> {
                    findViewById<TextView>(R.id.tvSessionDate).text =
                        "Monthly on " + sessionData.recurringMonthDate
                }
            }
            findViewById<TextView>(R.id.tvSessionQuantity).text =
                sessionData.recurringSessionCount
        } else {
            // For a single booking a blank date string leaves the date view untouched. The time
            // view below is set in both cases.
            if(!sessionData.appointmentDateTime.isBlank())
            findViewById<TextView>(R.id.tvSessionDate).text =
                sessionData.appointmentDateTime.appointDateFormat()
        }
        findViewById<TextView>(R.id.tvSessionTime).text =
            sessionData.appointmentDateTime.convertTimeSlotsWithoutUTC()





        /*Showing Free Session information if available*/


        if (commonData!!.freeAppointmentCount != null) {
            modifiedPrice = commonData!!.exceededFairUsagePrice!!
            if (commonData?.freeAppointmentCount!! > 0) {

                when {
                    userHolder.userCorporate == 65
                            && sessionData.corporateId == 65 -> {

                        findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.GONE
                    }
                    userHolder.userCorporate == 64
                            && sessionData.corporateId == 65 -> {

                        findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.GONE
                    }
                    else -> {
                        findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.VISIBLE
                    }
                }

                freeSession = commonData!!.freeAppointmentCount!!
                // Example: 5 free sessions, 3 booked, and a price of 40.0 give freeSession 3 and a
                // deduction of 120.0, so the total is 0.00.
                if (freeSession > sessionCount) {
                    freeSession = sessionCount
                }
                localDiscountedPrice = freeSession * modifiedPrice
                findViewById<TextView>(R.id.tvFreeTitle).text =
                    "($freeSession X $modifiedPrice)"
                findViewById<TextView>(R.id.tvFreeSessionCost).text =
                    "-£${localDiscountedPrice.toTwoDecimalPoints()}"

            } else {
                // Zero, and also any negative count, hides the free-session row and deducts
                // nothing.
                if (commonData?.freeAppointmentCount != null && commonData?.freeAppointmentCount == 0) {
                    findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.GONE
                    modifiedPrice = commonData!!.exceededFairUsagePrice!!
                } else {
                    findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.GONE
                }

            }
        } else {
            findViewById<RelativeLayout>(R.id.llFreeSession).visibility = View.GONE
            modifiedPrice = commonData!!.appointmentBasicPrice.toDouble()
        }


        // Runs after the free-session cap, so the cap is applied again with this count. Example:
        // slot "90" with first duration "30" gives 3 sessions; slot "50" gives
        // 1, since integer division truncates. Throws if appointmentDuration is null or empty, or
        // if its first value is 0.
        if (userHolder.bookAppointmentData.corporateId == 66) {

            findViewById<LinearLayout>(R.id.llSessionDuration).visible()
            findViewById<TextView>(R.id.tvSessionDuration).text =
                String.format(
                    string_(R.string.mins_text),
                    sessionData.appointmentSlot
                )
            val duration = userHolder.bookAppointmentData.appointmentDuration
            val defaultCounsellingSessionDuration = duration!![0]
            sessionCount =
                sessionData.appointmentSlot.toInt() / defaultCounsellingSessionDuration.toInt()
            // This recount runs only if the earlier branch found free sessions. The deduction is
            // then recomputed from the new sessionCount.
            if (freeSession > 0) {
                freeSession = minOf(commonData!!.freeAppointmentCount!!, sessionCount)
                localDiscountedPrice = freeSession * modifiedPrice
                findViewById<TextView>(R.id.tvFreeTitle).text =
                    "($freeSession X $modifiedPrice)"
                findViewById<TextView>(R.id.tvFreeSessionCost).text =
                    "-£${localDiscountedPrice.toTwoDecimalPoints()}"
            }
        }

        /*Calculate the total authorised user sessions and its cost*/
        setSessionCost()
        Log.d("checkkData", "-" + userHolder.bookAppointmentData.corporateId)
        // The discount entry is hidden when corporateId is not 66 and more than one session is
        // booked, and also whenever free sessions apply. Only in the remaining case is the apply
        // button wired.
        if (userHolder.bookAppointmentData.corporateId != 66 && sessionCount > 1) {
            findViewById<LinearLayout>(R.id.llDiscountCostSection).visibility =
                View.GONE
        } else if (freeSession > 0) {
            findViewById<LinearLayout>(R.id.llDiscountCostSection).visibility =
                View.GONE
        } else {

            findViewById<LinearLayout>(R.id.llDiscountCostSection).visibility =
                View.VISIBLE

            // The click handler keeps the booking that was shown when the view was set up
            val bookedSession = sessionData
            findViewById<Button>(R.id.btnApplyDiscount)
                .setOnClickListener {

                    val discountCode = findViewById<EditText>(R.id.etDiscount).text.toString()
                    // An input that is blank after trimming never reaches the presenter and shows
                    // the empty-code error instead.
                    if (discountCode.trim().isNotEmpty()) {
                        /*Hiding keyboard*/
                        this.hideKeyboard(currentFocus)
                        val sessionStartTime =
                            bookedSession.appointmentDateTime.getTimeStampFromConfirmSession()
                        val startCalendar = Calendar.getInstance()
                        startCalendar.time = sessionStartTime
                        val sessionStartDate =
                            startCalendar.time.convertDateToValidateDiscountFormat()
                        val endCalendar =
                            Calendar.getInstance()
                        endCalendar.time = sessionStartTime
                        // The discount check window is one hour from the start, or for corporateId
                        // 66 the slot length. Example: a 10:00 start with slot "90" gives an end
                        // of 11:30. Throws if the slot is not a number.
                        val duration = if (userHolder.bookAppointmentData.corporateId != 66) {
                            "60"
                        } else {
                            bookedSession.appointmentSlot
                        }
                        endCalendar.add(Calendar.MINUTE, duration.toInt())

                        val sessionEndDate =
                            endCalendar.time.convertDateToValidateDiscountFormat()
                        // The result comes back through onDiscountCodeVerified or
                        // onDiscountCodeVerificationFailed.
                        presenter.validateSessionDiscountCode(
                            findViewById<EditText>(
                                R.id.etDiscount
                            ).text.toString().trim(),
                            sessionStartDate,
                            sessionEndDate
                        )
                    } else {
                        onDiscountCodeVerificationFailed(string_(R.string.err_empty_discount_code))
                    }
                }
        }
        setTotalCost()
    }

    /**
     * Example: 3 sessions at 40.0 show "(3 X 40.00)" and £120.00. The result is stored in
     * sessionCost.
     */
    private fun setSessionCost() {
        /*Calculate the total authorised user sessions and its cost*/
        findViewById<TextView>(R.id.tvCostTitle).text =
            "($sessionCount X ${modifiedPrice.toTwoDecimalPoints()})"
        sessionCost = sessionCount * modifiedPrice
        findViewById<TextView>(R.id.tvSessionCost).text = "\u00A3" + sessionCost.toTwoDecimalPoints()

    }

    /**
     * Example: 3 sessions at 40.0 with a deduction of 120.0 give £0.00. The result is stored in
     * finalTotalCost, which the confirm button sends on.
     */
    private fun setTotalCost() {
        finalTotalCost = sessionCount * modifiedPrice - localDiscountedPrice
        findViewById<TextView>(R.id.tvTotalCost).text = "\u00A3" + finalTotalCost.toTwoDecimalPoints()
    }

    private fun handleClickEvent() {
        // Writes the current code state into the stored booking and saves it before opening
        // payment. onResume checks wasDiscountCodeApplied against discountCode in that saved copy.
        findViewById<Button>(R.id.btnConfirmBooking)
            .setOnClickListener {
                val bookAppointmentData = userHolder.bookAppointmentData
                if (!discountedCode.isNullOrEmpty()) {
                    bookAppointmentData.discountCode = discountedCode
                    bookAppointmentData.discountedPrice = localDiscountedPrice
                    bookAppointmentData.wasDiscountCodeApplied = true
                } else {
                    bookAppointmentData.discountCode = null
                    bookAppointmentData.discountedPrice = 0.0
                    bookAppointmentData.wasDiscountCodeApplied = false
                }
                userHolder.saveBookAppointmentData(bookAppointmentData)
                // Passes the displayed date text, the last computed total, the session count and
                // the basic price, whatever the pricing branch was. Throws if commonData is null.
                startActivity(
                    SelectCardPaymentActivity.newIntent(
                        this,
                        findViewById<TextView>(R.id.tvSessionDate).text.toString(),
                        finalTotalCost,
                        sessionCount, commonData!!.appointmentBasicPrice
                    )
                )
            }

    }

    /**
     * Empty callback; this screen does not receive confirmed appointments.
     */
    override fun handleAppointmentConfirmed(appointment: Appointment) {
    }

    override fun getContext(): Context {
        return this
    }

    override fun internetNotAvailable() {
        findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(this.string_(R.string.error_network))
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task, so Back cannot return to the booking
     * flow. The third argument is the negation of userDocExist.
     */
    override fun successSessionBooked() {
        startActivity(
            ThankYouActivity.newIntent(
                this,
                "FromAppointment",
                !userHolder.userDocExist
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )

    }

    override fun internalServer() {
        findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(this.string_(R.string.error_internal_server))
    }

    /**
     * A null message shows nothing.
     */
    override fun displayMessage(message: String?) {
        message?.let {
            findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(message)
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call leaves the view alone if the layout has no progress view.
        findViewById<LinearLayout>(R.id.progress)?.visibility =
            if (isShow)
                View.VISIBLE
            else
                View.GONE
    }

    override fun onPlanTypeReceived(planType: String?, localDiscountedPrice: Double) {

    }

    override fun onPlanTypeReceiveFail() {

    }

    override fun showAppointmentPrice() {

    }

    /**
     * Here discountedPrice is treated as the new total. The deduction is the per-session price
     * minus that total, and when the result is negative it becomes sessionCount times the price.
     */
    override fun onDiscountCodeVerified(
        discountCode: String,
        discountedPrice: Double,
        price: Double?
    ) {
        /*Change for applied promo code status*/
        findViewById<LinearLayout>(R.id.llDiscountedCost).visible()
        findViewById<RelativeLayout>(R.id.rlDiscountCodeApplied).visible()
        findViewById<LinearLayout>(R.id.llDiscountCost).gone()

        discountedCode = discountCode
        val appliedPromoCode = String.format(string_(R.string.applied_promo_code), discountCode)
        // The style is applied from index 0 up to the first "is" in the formatted text, using the
        // Poppins medium font loaded from assets.
        findViewById<TextView>(R.id.tvAppliedCoupon).text = appliedPromoCode.changeTextStyle(
            0, appliedPromoCode.indexOf(
                "is",
                0,
                false
            ), Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf")
        )
        // A null price keeps the current per-session price.
        price?.let {
            modifiedPrice = it
        }
        // Example: price 50.0 with discountedPrice 30.0 shows -£20.00 and a total of £30.00. A
        // discountedPrice of 60.0 on one session makes the deduction 50.0.
        this.finalTotalCost = discountedPrice
        localDiscountedPrice = (modifiedPrice - this.finalTotalCost)
        if (localDiscountedPrice < 0) {
            localDiscountedPrice = (sessionCount * modifiedPrice)
        }
        findViewById<TextView>(R.id.tvDiscountSessionCost).text =
            "-£${localDiscountedPrice.toTwoDecimalPoints()}"
        // The total is set directly from the verified price, not through setTotalCost.
        findViewById<TextView>(R.id.tvTotalCost).text = "£${finalTotalCost.toTwoDecimalPoints()}"
        setSessionCost()
        // For the same two id pairs that hide the cost summary, a success button replaces the
        // discount amount.
        if ((userHolder.userCorporate == 65
                    && sessionData.corporateId == 65)
            ||
            (userHolder.userCorporate == 64
                    && sessionData.corporateId == 65)
        ) {
            findViewById<Button>(R.id.btnSuccesfullyApplied).visible()
            findViewById<TextView>(R.id.tvDiscountSessionCost).gone()
        } else {
            findViewById<TextView>(R.id.tvDiscountSessionCost).visible()
        }
        // Attached on each successful verification, which replaces any earlier listener. The
        // onResume reset relies on this listener.
        findViewById<TextView>(R.id.tvRemove).setOnClickListener {
            findViewById<Button>(R.id.btnSuccesfullyApplied).gone()
            findViewById<LinearLayout>(R.id.llDiscountedCost).gone()
            findViewById<RelativeLayout>(R.id.rlDiscountCodeApplied).gone()
            findViewById<LinearLayout>(R.id.llDiscountCost).visible()
            findViewById<EditText>(R.id.etDiscount).setText("")
            findViewById<TextView>(R.id.tvDiscountSessionCost).text = ""
            localDiscountedPrice = 0.0
            // With the deduction cleared, the total becomes sessionCount times modifiedPrice,
            // where modifiedPrice may still hold the price the code returned.
            setTotalCost()
            discountedCode = null


        }

    }

    override fun onDiscountCodeVerificationFailed(message: String) {
        findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(message)
    }


    /**
     * SelectCardPresenter.View callbacks from here to the end are left empty because this screen
     * does not act on them.
     */
    override fun showUnverifiedAlert() {

    }

    override fun captureAnalyticsForCallSummary(
        isSickNote: Boolean,
        isPrescription: Boolean,
        isReferralNote: Boolean
    ) {

    }

    override fun captureAnalyticsForNominatedPharmacy(
        pharmacyName: String?,
        orderFrom: String
    ) {

    }

    override fun captureAnalyticsForPrivateMedicationOrder(
        isFromMedicineSearch: Boolean,
        isFromCart: Boolean,
        deliveryType: String?,
        isFromCallSummary: Boolean
    ) {
    }

    override fun captureAnalyticsForCallSummaryAllDrugs(isBuyAllDrugs: Boolean) {

    }

    override fun captureAnalyticsForPrivatePrescriptionOrder(orderItems: ArrayList<CallOrderItems>) {

    }

    override fun captureAnalyticsForDeletePaymentCard() {

    }

    override fun showCardView() {

    }

    override fun handlePaymentCompleted() {

    }

    override fun showPaymentFailedScreen() {

    }

    override fun successCardDeleted() {

    }

    override fun showCardsNotFoundError(isShow: Boolean) {

    }

    override fun populateCards(cardsObject: ArrayList<PaymentCard>) {

    }

    override fun handlePreviousPayment() {

    }

    /**
     * Layout used by this screen; the view lookups above depend on the ids defined in it.
     */
    override fun getLayoutResId(): Int = R.layout.activity_confirm_booking_sesssion
    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

}
