/*
 * Shows the payment screen for booking an appointment or buying a subscription, and hosts the
 * payment form as a NewSignUpPaymentFragment. onCreate runs in a fixed order: it injects
 * dependencies, reads the discounted price, then loads the stored booking and shows its date, time
 * and price before it builds the fragment. The "CalledFrom" extra decides the fragment's mode and
 * how back navigation behaves. The activity also lets other code show a progress view or move on
 * to user verification with the booked appointment.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.userverification.UserVerificationActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_new_signup_appointment_payment.*

import java.io.File

import javax.inject.Inject

class NewSignUpAppointmentPaymentActivity : BaseActivity() {

    @Inject
    lateinit var userHolder: UserHolder

    private var paymentFragment: NewSignUpPaymentFragment? = null

    /**
     * Stays empty until getExtrasAndHandleView reads it from the intent.
     */
    private var calledFrom: String = ""

    lateinit var appointGp: String
    private lateinit var appointDate: String
    private lateinit var appointTime: String
    lateinit var appointSlot: String
    lateinit var appointDateTime: String
    var pickedFile: File? = null
    lateinit var appointReason: String

    /**
     * Null means no discount, so the price is worked out from the slot length instead.
     */
    private var discountedPrice: Double? = null

    companion object {
        fun newIntent(
            context: Context,
            calledFrom: String,
            discountCode: String? = null,
            discountedPrice: Double? = null
        ): Intent {
            return Intent(context, NewSignUpAppointmentPaymentActivity::class.java).putExtra(
                "CalledFrom",
                calledFrom
            ).putExtra("DiscountCode", discountCode)
                .putExtra("discountedPrice", discountedPrice)
                .putExtra("KEY_BACK_ENABLE",  true)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_signup_appointment_payment
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        paymentFragment?.handleInternetAccess(isInternetConnected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)

        // -1.0 marks a missing extra, because a primitive double can't be null; a real price of
        // exactly -1.0 would also be read as no discount.
        intent.getDoubleExtra("discountedPrice", -1.0).let {
            discountedPrice = if (it == -1.0) null else it
        }

        // Must come after inject, because it reads userHolder.
        getExtrasAndHandleView()
        val bundle = Bundle()
        bundle.putString("DiscountCode", intent.getStringExtra("DiscountCode"))

        // After recreation the fragment manager has already restored the fragment, so a second one
        // is not added on top of it.
        paymentFragment =
            supportFragmentManager.findFragmentById(R.id.flPaymentContainer) as? NewSignUpPaymentFragment
        if (paymentFragment != null) return

        // Any caller other than "FromSubscription", including "FromAppointment", gets the booking
        // mode.
        paymentFragment = if (calledFrom != "FromSubscription") {
            NewSignUpPaymentFragment.newInstance("BookAppointment", bundle)
        } else {
            NewSignUpPaymentFragment.newInstance("Subscription", bundle)
        }
        paymentFragment?.let { addFragment(it) }
    }

    private fun getExtrasAndHandleView() {

        // Throws if the extra is missing, but newIntent always sets it.
        calledFrom = intent.getStringExtra("CalledFrom")!!

        // The appointment fields are lateinit and are set only here, so reading them in the
        // subscription flow would throw.
        if (calledFrom == "FromAppointment") {
            userHolder.getBookAppointmentData().let {
                appointGp = it.appointmentGp
                appointDate = it.appointmentDate
                appointTime = it.appointmentTime
                appointSlot = it.appointmentSlot
                appointDateTime = it.appointmentDateTime
                // An empty stored path means no file was attached.
                pickedFile = if (it.pickedFilePath != "") File(it.pickedFilePath) else null
                appointReason = it.appointmentReason
            }
            paymentDateOrPlan.text = "$appointDate $appointTime"
            appointmentPrice()
        }
    }

    // Without a discount, the price is the base price for every full 10 minutes of the slot
    private fun appointmentPrice() {
        if (discountedPrice != null) {
            val finalPrice = discountedPrice!!.toDouble()
            paymentTotalCost.text = "\u00A3" + finalPrice.toTwoDecimalPoints() // Amount in Pounds (GBP)
        } else {
            // The slot must parse as an Int; integer division drops the remainder, so slot "25"
            // with a base price of 15 gives 2 × 15 = "£30.00".
            val slotNumer: Int = appointSlot.toInt()
            val basePrice = appCommonResponseHolder.appointmentBasePrice
            var price = ((slotNumer / 10) * basePrice).toDouble()
            paymentTotalCost.text = "\u00A3" + (String.format("%.2f", price))
        }
    }

    fun addFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.flPaymentContainer, fragment)
        // Lets the fragment be added even after the state is saved, at the risk of losing this
        // transaction.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        backPressed()
    }

    fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The appointment is passed on as Gson JSON under "AppointmentBookRes"; finish removes this
     * screen from the back stack.
     */
    fun showNextScreen(appointment: Appointment) {
        startActivity(
            UserVerificationActivity.newIntent(
                this as Context,
                "FromAppointment"
            )
                .putExtra("AppointmentBookRes", Gson().toJson(appointment))
        )
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                backPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both the system back button and the toolbar home button come here. The qualified super call
     * reaches the base behaviour (which can also pop fragments) without looping back into this
     * override; other flows just close the activity.
     */
    private fun backPressed() {
        if (calledFrom == "FromAppointment") {
            super@NewSignUpAppointmentPaymentActivity.onBackPressed()
        } else {
            finish()
        }
    }
}
