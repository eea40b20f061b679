/*
 * Hosts a two-step private medication checkout, delivery then payment, in one fragment container,
 * updating the toolbar title and step indicators for the current step. onCreate reads the discount
 * code, final amount and test kit extras from the launching intent. It builds an argument bundle
 * according to whether the order came from a call summary or general use, then loads the screen
 * named by LOAD_SCREEN, or DELIVERY by default. handleFragments can be called again to switch
 * steps, replacing the fragment without a back stack entry. Back and home navigation ask to cancel
 * the order instead of leaving when the intent carries IsFromSignIn.
 */
package com.dalredex.patient.ui.call.callsummary

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.paymentcards.PaymentPrivateMedicationFragment
import com.dalredex.patient.ui.paymentcards.newsignuppayment.NewSignUpPaymentFragment

class CheckoutPrivateMedicationActivity : BaseActivity() {

    companion object PrivateMedicationProgress {

        fun newIntent(context: Context): Intent {
            return Intent(context, CheckoutPrivateMedicationActivity::class.java)
        }

        /**
         * Intent extra and bundle keys, shared between the launching screen, this activity and its
         * fragments; DELIVERY, PAYMENT and NEW_SING_UP_PAYMENT are also the step names
         * handleFragments accepts.
         */
        const val IS_FROM_PRIVATE_MEDICATION = "IsFromPrivateMedication"
        const val IS_FROM_CALL_SUMMARY = "IsFromCallSummary"
        const val LOAD_SCREEN = "LoadScreen"
        const val IS_FOR_GENERAL_USE = "IsForGeneralUse"
        const val ADDRESS = "SelectedAddress"
        const val ADDRESS_ID = "SelectedAddressID"
        const val TEST_KIT_ID = "TestKitID"
        const val TEST_KIT_Amount = "TestKitAmount"
        const val DELIVERY = "DELIVERY"
        const val PAYMENT = "PAYMENT"
        const val CARD_DETAILS = "CardDetails"
        const val PARAM_DISCOUNT_CODE = "DiscountCode"
        const val PARAM_FINAL_AMOUNT = "FinalAmount"
        //New Sign Up
        const val IS_FROM_NEW_SIGN_UP = "IsFromNewSingUp"
        const val NEW_SING_UP_PAYMENT = "NewSignUpPayment"
    }


    /**
     * Set only when the PAYMENT step is loaded; null before that.
     */
    private var mPaymentFragment: PaymentPrivateMedicationFragment? = null

    /**
     * Set only when the NEW_SING_UP_PAYMENT step is loaded; null before that.
     */
    private var mNewSignUpPaymentFragment: NewSignUpPaymentFragment? = null
    private var isFromNewSignUp = false

    /**
     * Null when the intent has no discount code or an empty one.
     */
    var appliedDiscountCode: String? = null
    /**
     * Null when the intent has no amount or carries the -1.0 sentinel.
     */
    var finalAmount: Double? = null
    /**
     * Both stay -1 when the intent has no test kit extras.
     */
    private var testKitId = -1
    private var testKitAmount = -1

    override fun getLayoutResId(): Int = R.layout.activity_checkout_private_medication
    private var isInternetConnected = true

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    /**
     * Only leaves the screen when checkIntentAndHandleBack allows it.
     */
    override fun onBackPressed() {
        if(checkIntentAndHandleBack())
            super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The home arrow is always reported as handled; super runs only when leaving is
            // allowed.
            android.R.id.home -> {
                if(checkIntentAndHandleBack())
                    super.onOptionsItemSelected(item)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
    /**
     * Returns true when normal back navigation may proceed; for a sign-in launch it shows the
     * cancel dialog and returns false to block it.
     */
    private fun checkIntentAndHandleBack(): Boolean {
       if (intent.hasExtra("IsFromSignIn")){
           cancelOrderDialog()
           return false
       }else{
           return true
       }

    }

    /**
     * The dialog layout from appointment cancelling is reused with order-cancel texts; No only
     * dismisses it.
     */
    private fun cancelOrderDialog() {
        val dialogView = View.inflate(this, R.layout.dialog_cancel_appointment, null)
        val cancelSubscriptionDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        cancelSubscriptionDialog.setView(dialogView)
        dialogView.findViewById<TextView>(R.id.cancelAppointHeader).text = string_(R.string.text_cancel_order)
        dialogView.findViewById<TextView>(R.id.cancelAppointInfo).text = string_(R.string.cancel_order_info)
        dialogView.findViewById<TextView>(R.id.cancelAppointNo).setOnClickListener { cancelSubscriptionDialog.dismiss() }
        dialogView.findViewById<TextView>(R.id.cancelAppointYes).setOnClickListener {
            cancelSubscriptionDialog.dismiss()
            val intent = HomeActivity.newIntent(this)
            // Clearing the task drops this checkout and everything below it, so back from home
            // cannot return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        cancelSubscriptionDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = findViewById<TextView>(R.id.tvTitle)
        title.gone()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.backgroundTintList = this.resources.getColorStateList(R.color.grey_background)

        appliedDiscountCode = intent.getStringExtra(PARAM_DISCOUNT_CODE)
        // -1.0 is a sentinel for no amount: an extra of 25.0 gives finalAmount 25.0, while -1.0
        // leaves it null.
        if (intent.hasExtra(PARAM_FINAL_AMOUNT)) {
            val amount = intent.getDoubleExtra(PARAM_FINAL_AMOUNT, -1.0)
            finalAmount = amount
            if (amount == -1.0)
                finalAmount = null
        }
        // An empty string is normalised to null so later checks need only test for null.
        if (appliedDiscountCode.isNullOrEmpty())
            appliedDiscountCode = null

        val bundle = Bundle()
        testKitId = intent.getIntExtra(TEST_KIT_ID, -1)
        testKitAmount = intent.getIntExtra(TEST_KIT_Amount, -1)
        // Call summary data takes precedence over general use; when neither applies the bundle
        // stays empty.
        if (intent.hasExtra("CallSummaryOrderData")) {
            bundle.putString("CallSummaryOrderData", intent.getStringExtra("CallSummaryOrderData"))
            bundle.putBoolean(IS_FROM_PRIVATE_MEDICATION, false)
            bundle.putBoolean(IS_FROM_CALL_SUMMARY, true)
        } else if (intent.hasExtra(IS_FOR_GENERAL_USE) && intent.getBooleanExtra(IS_FOR_GENERAL_USE, false)) {
            bundle.putBoolean(IS_FROM_PRIVATE_MEDICATION, false)
            bundle.putBoolean(IS_FROM_CALL_SUMMARY, false)
            bundle.putBoolean(IS_FOR_GENERAL_USE, true)
            bundle.putInt(ADDRESS_ID, intent.getIntExtra(ADDRESS_ID, -1))
            bundle.putString(ADDRESS, intent.getStringExtra(ADDRESS))
            bundle.putInt(TEST_KIT_ID, testKitId)
            bundle.putInt(TEST_KIT_Amount, testKitAmount)
        }

        // An absent or empty LOAD_SCREEN falls back to the delivery step.
        if (intent.hasExtra(LOAD_SCREEN)
            && intent.getStringExtra(LOAD_SCREEN) != ""
        ) {
            handleFragments(intent.getStringExtra(LOAD_SCREEN)!!, bundle)
        } else {
            handleFragments(DELIVERY, bundle)
        }
    }

    /**
     * status must be DELIVERY, PAYMENT or NEW_SING_UP_PAYMENT; any other value leaves fragment
     * unassigned and the replace call throws UninitializedPropertyAccessException.
     */
    fun handleFragments(status: String, bundle: Bundle) {
        lateinit var fragment: Fragment
        var title = ""
        var showBack = false
        when (status) {

            DELIVERY -> {
                fragment = DeliveryPrivateMedicationFragment()
                fragment.arguments = bundle
                title = "com.dalredex.patient.DeliveryPrivateMedicationFragment"
                val titleText = findViewById<TextView>(R.id.tvTitle)
                titleText.text = string_(R.string.text_calls_delivery)
            }
            PAYMENT -> {
                fragment = PaymentPrivateMedicationFragment()
                mPaymentFragment = fragment
                fragment.arguments = bundle
                title = "com.dalredex.patient.PaymentPrivateMedicationFragment"
                showBack = true
                val titleText = findViewById<TextView>(R.id.tvTitle)
                titleText.text = string_(R.string.payment_text)
            }
            NEW_SING_UP_PAYMENT -> {
                // Unlike the other steps, this fragment receives the bundle through newInstance
                // rather than by setting arguments here.
                fragment = NewSignUpPaymentFragment.newInstance("PrivateMedication", bundle)
                mNewSignUpPaymentFragment = fragment as NewSignUpPaymentFragment
                title = "com.dalredex.patient.NewSignUpPaymentFragment"
                showBack = true
                val titleText = findViewById<TextView>(R.id.tvTitle)
                titleText.text = string_(R.string.payment_text)
            }
        }
        // The fragment is swapped first, then the progress indicator is updated for the same
        // status.
        replaceFragmentNoBackStack(R.id.flNHSFragment, fragment, title, showBack)
        setPrivateMedicationProgress(status)
    }

    /**
     * Payment steps mark delivery as done (green icon, grey text) and payment as current (blue).
     * Any other status only highlights delivery and leaves the payment label and icon as they
     * were.
     */
    private fun setPrivateMedicationProgress(fragmentToLoad: String) {
        when (fragmentToLoad) {
            PAYMENT, NEW_SING_UP_PAYMENT -> {
                val gDelivery = findViewById<TextView>(R.id.tvDelivery)
                gDelivery.setTextColor(color_(R.color.dark_grey))
                val paymentText = findViewById<TextView>(R.id.tvPayment)
                paymentText.setTextColor(color_(R.color.themecolor))
                val ivStepDelivery = findViewById<ImageView>(R.id.ivStepDelivery)
                ivStepDelivery.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_step_green))
                val ivStepPayment = findViewById<ImageView>(R.id.ivStepPayment)
                ivStepPayment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_step_blue))
            }
            else -> {
                val delivery = findViewById<TextView>(R.id.tvDelivery)
                delivery.setTextColor(color_(R.color.themecolor))
                val ivStepDelivery = findViewById<ImageView>(R.id.ivStepDelivery)
                ivStepDelivery.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_step_blue))
            }
        }
    }
}
