/*
 * Shows a confirmation screen for the booking held in the user preference holder, fills in its GP,
 * date, time and slot length, and works out the start and end times that a discount code is
 * checked against. The discount-code presenter gets this screen as its view; the price and plan
 * type it reports decide whether code entry is offered, and a verified code changes the total
 * passed on to payment. Confirm leads to card selection or to the sign-up payment screen depending
 * on the extras the screen was opened with, and back either closes it or asks whether to cancel
 * and go home. Every click subscription is added to the presenter's disposables.
 */
package com.dalredex.patient.ui.appointment.confirmappointment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.createErrorDialog
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.appointDateFormat
import com.dalredex.patient.commons.extensions.convertDateToValidateDiscountFormat
import com.dalredex.patient.commons.extensions.convertTimeSlots
import com.dalredex.patient.commons.extensions.getTimeStampFromConfirmAppointment
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.extensions.changeTextStyle
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.isVisible
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpAppointmentPaymentActivity
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_confirm_appointment.*

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

class ConfirmAppointmentActivity : BaseActivity(), DiscountCodePresenter.View {

    companion object {
        /**
         * A corporate plan hides the discount-code area, and so does the code entry that sits
         * inside it; any other plan type, including none, shows both.
         */
        const val PLAN_TYPE_CORPORATE = "corporate"
        const val PLAN_TYPE_PATIENT = "patient"

        const val KEY_INTENT_FROM = "KEY_INTENT_FROM"
        const val KEY_PAYMENT_BOOKAPPOINT = "BOOK_APPOINTMENT"
        const val CALLED_FROM = "CalledFrom"
        const val IS_FROM_APPOINTMENT = "FromAppointment"
        const val PARAM_DISCOUNTED_PRICE = "discountedPrice"

        /**
         * Both extras are always written, so a null argument is stored as a null string. The close
         * and back flags are added only when their argument is non-null.
         */
        fun newIntent(context: Context, intentFrom:String? = null, calledFrom:String? = null): Intent {
            return Intent(context, ConfirmAppointmentActivity::class.java).apply {
                putExtra(KEY_INTENT_FROM, intentFrom)
                if (intentFrom != null) {
                    putExtra("KEY_CLOSE_ENABLE", true)
                }
                putExtra(CALLED_FROM, calledFrom)
                if (calledFrom != null) {
                    putExtra("KEY_BACK_ENABLE", true)
                }
            }
        }
    }

    @Inject
    lateinit var presenter: DiscountCodePresenter

    @Inject
    lateinit var userHolder: UserHolder

    private var intentFrom: String? = null
    private var calledFrom: String ? = null
    lateinit var appointment: BookAppointment

    private var startDate: String? = null
    private var endDate: String? = null

    private var planType:String = ""
    private var totalAmount: Double? = 0.0
    /**
     * This reads totalAmount at construction, so both start at 0.0. After that they are kept
     * apart: a verified code changes only discountedAmount, and removing the code copies
     * totalAmount back into it.
     */
    private var discountedAmount: Double? = totalAmount
    /**
     * Null means no code is in effect. It is passed as it stands to whichever payment screen
     * confirm opens.
     */
    private var appliedDiscountCode:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        intentFrom = intent?.extras?.getString(KEY_INTENT_FROM)
        calledFrom = intent.getStringExtra(CALLED_FROM)

        // The view is attached before any presenter call, so that the results of
        // getSavedPaymentCards have a screen to reach.
        presenter.injectView(this)

        appointment = userHolder.bookAppointmentData

        // This must run after the appointment is loaded. It fills startDate and endDate, and the
        // apply-code button does nothing while either is null.
        getExtrasAndHandleViews(savedInstanceState)
        // The slot length is passed as it is. The price and plan type shown here are set only
        // through onPlanTypeReceived, and onPlanTypeReceiveFail only shows the discount area.
        presenter.getSavedPaymentCards(appointment.appointmentSlot)

        println("appointment:: " + "$appointment")
        println("offlineAppoint:: " + "${appointment.offlineAppointment}")
        // The checkboxes are shown only for online bookings, and the confirm handler demands them
        // under the same condition.
        if(!appointment.offlineAppointment) {
            chkGeoLocation.visibility = View.VISIBLE
            chkNhsGpInfo.visibility = View.VISIBLE
        }

        btnConfirmAppointment.clicks().subscribe {
            // Online appointments require both confirmations before continuing
            if (!appointment.offlineAppointment) {
                // The NHS box is checked first, so when both boxes are unchecked only the NHS
                // message appears.
                if (!chkNhsGpInfo.isChecked) {
                    rlRootView.setSnackBar(string_(R.string.error_mandatory_nhs))
                    return@subscribe
                } else if (!chkGeoLocation.isChecked) {
                    rlRootView.setSnackBar(string_(R.string.error_mandatory_location))
                    return@subscribe
                }
            }
            // Booking and notification entries go to card selection. Otherwise an appointment
            // caller goes to sign-up payment, and with any other pair of extras a tap does
            // nothing.
            if (intentFrom == KEY_PAYMENT_BOOKAPPOINT || intentFrom == "NOTIFY_APPOINTMENT") {

                val intent =
                    SelectCardActivity.newIntent(this, KEY_PAYMENT_BOOKAPPOINT, "KEY_BACK_ENABLE", appliedDiscountCode)
                                                    .apply {
                                                        putExtra(KEY_INTENT_FROM, intentFrom)
                                                        putExtra(CALLED_FROM, calledFrom)
                                                        putExtra(PARAM_DISCOUNTED_PRICE, discountedAmount)
                                                        // The checkbox states are forwarded only for the
                                                        // booking entry and not for the notification entry.
                                                        if (intentFrom == KEY_PAYMENT_BOOKAPPOINT) {
                                                            putExtra("GeoLocationCheck", chkGeoLocation.isChecked)
                                                            putExtra("GPInfoCheck", chkNhsGpInfo.isChecked)
                                                        }
                                                    }
                startActivity(intent)

            } else if (calledFrom == IS_FROM_APPOINTMENT) {
                val intent =
                    NewSignUpAppointmentPaymentActivity.newIntent(this,IS_FROM_APPOINTMENT,appliedDiscountCode, discountedAmount)
                        .apply {
                            putExtra(KEY_INTENT_FROM, intentFrom)
                            putExtra(CALLED_FROM, calledFrom)
                        }
                startActivity(intent)
            }
        }.addTo(presenter.disposables)
    }

    /**
     * Shows or hides code entry and wires the apply button. The button sends the typed text, which
     * may be empty, with the start and end times.
     */
    private fun showEnterDiscountCodeUi(isVisible: Boolean) {
        llApplyDiscountCode.visibility = isVisible.isVisible()
        btnApplyCode.clicks().subscribe {
            if(startDate != null && endDate != null) {
                val discountCode = etDiscountCode.text.toString()
                presenter.validateConsultationDiscountCode(discountCode, startDate!!, endDate!!)
            }
        }.addTo(presenter.disposables)

        // Because planType is "" until the presenter answers, the outer area is visible at that
        // point.
        llDiscountCode.visibility = (planType != PLAN_TYPE_CORPORATE).isVisible()
    }

    /**
     * Called with only false, as the remove handler does, this just hides the applied-code row. A
     * code fills the label and wires removal.
     */
    private fun showDiscountCodeVerified(isVisible:Boolean, discountCode:String="", discountedPrice:Double=0.0) {
        llDiscountCodeApplied.visibility = isVisible.isVisible()

        if(discountCode != "") {
            val couponApplyText = String.format(string_(R.string.applied_promo_code), discountCode)
            // The text before the first "is" is drawn in the medium font.
            val spanPos = couponApplyText.indexOf("is")
            tvAppliedCoupon.text = couponApplyText.changeTextStyle(0, spanPos, Typeface
                .createFromAsset(assets, "fonts/gotham_medium.otf"))

            // Removal undoes a verified code: it shows entry again, brings the total back to the
            // full price, clears the field and forgets the code, so confirm passes no code on.
            tvRemove.clicks().subscribe {
                showDiscountCodeVerified(false)
                showEnterDiscountCodeUi(true)
                discountedAmount = totalAmount
                tvTotalCostValue.text = "£${discountedAmount.toTwoDecimalPoints()}"
                etDiscountCode.setText("")
                appliedDiscountCode = null
            }.addTo(presenter.disposables)
        }
    }

    override fun onBackPressed() {
        backPressed()
    }

    private fun backPressed() {
        // Entries from the booking flow or an appointment caller get a cancel prompt. Every other
        // entry simply closes.
        if (intentFrom != KEY_PAYMENT_BOOKAPPOINT && calledFrom != IS_FROM_APPOINTMENT) {
            finish()
        } else {
            cancelAppointment()
        }
    }

    private fun cancelAppointment() {
        val dialogView =
            View.inflate(this, R.layout.dialog_cancel_appointment, null)
        val cancelAppointmentDialog =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .create()
        cancelAppointmentDialog.setView(dialogView)
        dialogView.findViewById<TextView>(R.id.cancelAppointNo)
            .setOnClickListener { cancelAppointmentDialog.dismiss() }
        dialogView.findViewById<TextView>(R.id.cancelAppointYes)
            .setOnClickListener {
                cancelAppointmentDialog.dismiss()
                // Clearing the task makes home the only screen left, so back cannot return into
                // the booking flow.
                startActivity(HomeActivity.newIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            }
        cancelAppointmentDialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            android.R.id.home -> {
                backPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun getExtrasAndHandleViews(savedInstanceState: Bundle?) {
        tvSelectedTimeSlot.text = String.format(
            string_(R.string.text_appointment_time_slot), appointment.appointmentSlot)

        // Notification entries carry raw values: a GP code and unformatted date and time, plus
        // ready-made start and end times. Other entries are already display-ready, so their end
        // time is worked out here. The GP code is converted once: a re-created screen reads back
        // the saved label.
        if(intentFrom == "NOTIFY_APPOINTMENT") {

            if (savedInstanceState == null) {
                appointment.appointmentGp = getConvertedGp(appointment.appointmentGp)
                // The converted label is written back, so a re-created screen shows the saved
                // label rather than the raw code.
                userHolder.saveBookAppointmentData(appointment)
            }
            tvSelectedGp.text = appointment.appointmentGp
            tvSelectedDate.text = appointment.appointmentDate.appointDateFormat()
            tvSelectedTime.text = appointment.appointmentTime.convertTimeSlots()

            startDate = appointment.appointmentStartTime
            endDate = appointment.appointmentEndTime

        } else {

            tvSelectedGp.text = appointment.appointmentGp
            tvSelectedDate.text = appointment.appointmentDate
            tvSelectedTime.text = appointment.appointmentTime

            // Other entries give a combined date-time string. The start is that moment and the end
            // is the moment plus the slot length in minutes.
            val parseDate:Date = appointment.appointmentDateTime.getTimeStampFromConfirmAppointment()
            val calenderCurrent: Calendar = Calendar.getInstance()
            calenderCurrent.time = parseDate

            startDate = calenderCurrent.time.convertDateToValidateDiscountFormat()
            val selectedEndTime:Date = Calendar.getInstance().run {
                time = parseDate
                // For example, a start of 10:00 and a slot of "15" give an end of 10:15. A slot
                // that is not integer text makes toInt throw.
                add(Calendar.MINUTE, appointment.appointmentSlot.toInt())
                time
            }
            endDate = selectedEndTime.convertDateToValidateDiscountFormat()
        }
    }

    /**
     * Matching ignores case. Any unknown value becomes an empty string, and so does an already
     * converted label such as "Male GP", because "male gp" has no underscore.
     */
    private fun getConvertedGp(appointGp:String):String {
        return when(appointGp.toLowerCase()) {
            "male_gp" -> "Male GP"
            "female_gp" -> "Female GP"
            "no_preference" -> "No Preference"
            else -> ""
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_confirm_appointment

    override fun getContext(): ConfirmAppointmentActivity = this

    override fun onPlanTypeReceived(planType: String?, appointmentPrice: Double) {
        // A null plan type is stored as "" and treated like a non-corporate plan, so code entry is
        // shown.
        this.planType = planType ?: ""
        if(planType != null) {
            llDiscountCode.visibility = (planType != PLAN_TYPE_CORPORATE).isVisible()
            showEnterDiscountCodeUi(planType != PLAN_TYPE_CORPORATE)
        }else {
            llDiscountCode.visible()
            showEnterDiscountCodeUi(true)
        }

        // Both amounts are set to the price, so a code verified earlier is no longer reflected in
        // the total.
        this.totalAmount = appointmentPrice
        this.discountedAmount = appointmentPrice
        tvTotalPriceOfItems.text = "£${totalAmount.toTwoDecimalPoints()}"
        tvTotalCostValue.text = "£${discountedAmount.toTwoDecimalPoints()}"
    }

    override fun onPlanTypeReceiveFail() {
        // On failure the discount area is shown, but the prices keep their current values, 0.0
        // until a price arrives.
        llDiscountCode.visible()
    }

    /**
     * For example, with a total of 40.0 and a discounted price of 30.0, the cost shows £30.0 and
     * the offer shows -£10.0, both formatted by toTwoDecimalPoints.
     */
    override fun onDiscountCodeVerified(discountCode: String, discountedPrice:Double, price: Double?) {
        showEnterDiscountCodeUi(false)
        showDiscountCodeVerified(true, discountCode, discountedPrice)

        appliedDiscountCode = discountCode
        discountedAmount = discountedPrice
        tvTotalCostValue.text = "£${discountedPrice.toTwoDecimalPoints()}"
        if(totalAmount != null && discountedAmount != null) {
            tvOfferAmount.text = "-£${(totalAmount!!.minus(discountedAmount!!).toTwoDecimalPoints())}"
        }
    }

    /**
     * A rejected code leaves the applied code and amount unchanged. It clears the field and shows
     * the server message in a dialog.
     */
    override fun onDiscountCodeVerificationFailed(message: String) {
        showEnterDiscountCodeUi(true)
        etDiscountCode.setText("")
        createErrorDialog(getString(R.string.err_promo_code_failed_title), message) { }
    }

    override fun internetNotAvailable() {
        displayMessage(string_(R.string.error_network))
    }

    override fun internalServer() {
        displayMessage(string_(R.string.error_internal_server))
    }

    override fun displayMessage(message: String?) {
        // A null message is ignored rather than shown as an empty snackbar.
        message?.let { rlRootView.setSnackBar(message) }
    }

    /**
     * Changes in connectivity cause no change on this screen.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {}

    override fun showLoadingIndicator(isShow: Boolean) {
        // The spinner follows the presenter's loading flag directly.
        progress.visibility = isShow.isVisible()
    }
}
