/*
 * Shows the summary after a call: what was prescribed or issued, with prices, so the patient can
 * choose drugs, a sick note or a referral note, apply a discount code, and then pay or skip.
 * onCreate asks CallFeedbackPresenter for the summary of one appointment. The reply arrives in
 * showCallSummary(JsonElement), which parses it, shows the priced rows and attaches checkbox
 * listeners. Each checkbox or drug toggle first clears any applied discount, then moves a running
 * subtotal through calculatePrice, which rewrites the subtotal, total and item-count labels.
 * Discount codes go through DiscountCodePresenter, and several totals are parsed back from the
 * text of tvTotalCostValue, so label format and state stay coupled.
 */
package com.dalredex.patient.ui.call.callsummary

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.createErrorDialog
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.isVisible
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.changeTextStyle
import com.dalredex.patient.commons.extensions.getEstimatedDeliveryDate
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.helper.DividerItemDecorator
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter
import com.dalredex.patient.ui.appointment.model.CallSummaryResponse
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackPresenter
import com.dalredex.patient.ui.call.incomingcall.CallCompletedActivity
import com.dalredex.patient.ui.call.model.CallDownloads
import com.dalredex.patient.ui.call.model.CallOrder
import com.dalredex.patient.ui.call.model.CallOrderData
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.call.model.CallPrescription
import com.dalredex.patient.ui.helper.CustomTypefaceSpanHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_call_summary.*

class CallSummaryActivity : BaseActivity(), CallPrescriptionsAdapter.DrugInterface, DiscountCodePresenter.View, CallFeedbackPresenter.View {

    // These presenter callbacks have empty bodies, so this screen takes no action on feedback or
    // plan-type results.
    override fun analyticsForFeedbackSuccess(data: Bundle) {
    }

    override fun onFeedbackSentSuccess() {
    }

    override fun onPlanTypeReceiveFail() {
    }

    override fun onPlanTypeReceived(planType: String?, discountedPrice: Double) {
    }

    // Set only when the summary has a non-empty drug list. Until then it stays null, and the safe
    // calls on it do nothing.
    private var mAdapter: CallPrescriptionsAdapter? = null
    // Read from the intent in onCreate, and 0 when the extra is missing. It is sent as the
    // appointment of the order.
    private var appointmentId : Int = 0
    // Rounded running sum of the prices of checked drugs, kept by drugCheck. calculatePrice adds
    // shipping to the total only while this is non-zero.
    private var drugPrice: Double = 0.0
    // Running subtotal of the selected items, without shipping. calculatePrice changes it by
    // signed amounts and never lets it go below 0.0.
    private var finalPrice: Double = 0.0
    // Prescription id from the parsed summary. A discount code is only sent for validation while
    // this is non-null.
    private var prescriptionId: Int? =null
    // Captured once from presenter.shippingCharge in onCreate. calculatePrice and createOrderData
    // use this copy.
    private var shippingCharges: Double = 0.0
    private var skipConfirmDialog: AlertDialog? = null
    private var callSummary: CallSummaryResponse? = null
    // Last text read from tvTotalCostValue, such as "£12.50", before it is parsed into a number.
    private var totalCost: String = "0.00"
    private var calculateShipping = false
    // Stays -1 unless the intent carries CORPORATE_ID. It is passed on with every discount
    // validation.
    private var corporateID: Int = -1

    // Total before discount, parsed from the total label when a code is verified.
    // clearDiscountCode and the remove action restore the label from it.
    private var totalAmount: Double? = 0.0
    // Starts from totalAmount's initial 0.0. It is only a copy taken when the object is built, not
    // a live link.
    private var discountedAmount: Double? = totalAmount


    // Code sent for validation and passed to checkout, or null when no code is applied.
    private var appliedDiscountCode: String? = null

    @Inject
    lateinit var presenter: DiscountCodePresenter

    @Inject
    lateinit var callFeedbackPresenter: CallFeedbackPresenter


     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        tvTitle.gone()
        toolbar.backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.bg_light_grey, null)
        // Registers this activity as the presenter's view so its callbacks land here. It must
        // follow injection, because presenter is lateinit.
        presenter.injectView(this)
        callFeedbackPresenter.injectView(this)

        // Companion flag that is true while this screen exists. onDestroy resets it.
        isCallSummaryRunning=true
        appointmentId = intent?.extras?.getInt(INTENT_EXTRA_APPOINTMENT_ID) ?:0
        // Without the extra, corporateID keeps its -1 default.
        if(intent.hasExtra(CORPORATE_ID))
            corporateID = intent.extras?.getInt(CORPORATE_ID,-1)?:-1

        // Loads the summary asynchronously. The rows are shown later, when the presenter calls
        // showCallSummary.
        callFeedbackPresenter.callSummary(appointmentId)
        // The item count starts at 0 until something is selected.
        tvPriceItem.text = String.format(string_(R.string.text_cart_price_item_count),0)
        val myCustomFont = Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf")
        chkCallPrescription.setTypeface(myCustomFont)
        chkCallSickNote.setTypeface(myCustomFont)
        chkCallReferralNote.setTypeface(myCustomFont)

        // The medium font and dark-blue colour are applied from character 18 to the end of the
        // formatted date text.
        val myString = String.format(string_(R.string.text_estimated_delivery_date), getEstimatedDeliveryDate())
        val spannableString = SpannableString(myString)
        val myCustomFont2 = Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf")
        spannableString.setSpan(CustomTypefaceSpanHelper("TitleTextStyle", myCustomFont2),
            18, spannableString.length, 18)
        spannableString.setSpan(ForegroundColorSpan(color_(R.color.dark_blue)),
            18, spannableString.length, 0)
        tvEstimateDateForDelivery.text = spannableString
        // A positive charge shows "£" plus the Float's string form, so 3.5f shows "£3.5". Zero
        // shows the free-delivery text.
        tvShippingChargeValue.text = when {
            presenter.shippingCharge > 0f -> "£" + presenter.shippingCharge
            else -> string_(R.string.text_place_order_free_delivery)
        }
         // Later calls to presenter.resetShippingCharge change only the label, not this stored
         // copy.
         shippingCharges = presenter.shippingCharge.toDouble()
         btnContinuePayNow.setOnClickListener {

             // Checkout needs at least one checked note, prescription or drug. With nothing
             // selected, the skip dialog is offered instead.
             if (checkSelectionOfDrugsOrPrescription()) {
                 val orderData = createOrderData()
                 // Any checked drug needs delivery, so checkout opens on the delivery step. Notes
                 // alone go straight to payment.
                 val screen = when {
                     orderData.orderItems.isNotEmpty() -> "DELIVERY"
                     else -> "PAYMENT"
                 }
                 // The amount shown is prefixed with the currency sign; parse what follows it
                 totalCost = tvTotalCostValue.text.toString()
                 val totalCostDouble = totalCost.substring(totalCost.indexOf("£")+1, totalCost.length).replace(',', '.').toDouble()

                 // The order is passed as JSON. The discount code may be null when none is
                 // applied.
                 startActivity(CheckoutPrivateMedicationActivity
                     .PrivateMedicationProgress.newIntent(this)
                         .putExtra("KEY_BACK_ENABLE", true)
                         .putExtra(DATA_FOR_CALL_ORDER, Gson().toJson(orderData))
                         .putExtra("DiscountCode", appliedDiscountCode)
                         .putExtra("FinalAmount", totalCostDouble)
                         .putExtra("LoadScreen", screen))
              }
             else
             {
                 showSkipConfirmationDialog()
             }
         }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clears the companion flag set in onCreate.
        isCallSummaryRunning=false
    }
    // True when any of the three checkboxes is checked, or any drug in the summary has isCheck
    // set. A null or empty drug list leaves only the checkbox result.
    private fun checkSelectionOfDrugsOrPrescription():Boolean{
       var condition = chkCallSickNote.isChecked||chkCallPrescription.isChecked||chkCallReferralNote.isChecked
       callSummary?.prescription?.drugs?.let {
           if (it.isNotEmpty()) {
               for ( o in it.indices)
               {
                    if (it[o].isCheck)
                        condition = true
               }
           }
       }
        return condition
    }

   // "Yes" leaves through dismissCallSummary. "No" only closes the dialog and keeps the summary
   // open.
   private fun showSkipConfirmationDialog() {
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        dialog.setMessage(string_(R.string.text_dialog_skip_alert_desc))
        dialog.setNegativeButton(R.string.no_text) { p0, _ -> p0?.dismiss() }
        dialog.setPositiveButton(R.string.yes_text) { p0, _ ->
            dismissCallSummary()
            p0?.dismiss()
        }
        // show() both displays the dialog and returns it, and the returned dialog is stored in
        // skipConfirmDialog.
        skipConfirmDialog = dialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed();
    }
    override fun showNoInternetView(visibility: Boolean) {}
    override fun handleInternetAccess(isInternetConnected: Boolean) {}
    // Network and server errors are shown as a snackbar through displayMessage.
    override fun internetNotAvailable() {
        displayMessage(string_(R.string.error_network))
    }
    override fun internalServer() {
        displayMessage(string_(R.string.error_internal_server))
    }
    override fun getContext(): CallSummaryActivity
    {
        return this@CallSummaryActivity
    }
    // Presenter callback with the raw JSON summary. The parsed object is stored, because the pay
    // button, the discount flow and drugCheck all read it.
    override fun showCallSummary(callSummary: JsonElement?) {
        val callSummaryObject = Gson().fromJson(callSummary, CallSummaryResponse::class.java)
        this.callSummary=callSummaryObject
        prescriptionId = callSummaryObject?.prescription?.id
        svCallSummary.visible()
        btnContinuePayNow.visible()
        // The payment and total blocks appear when at least one of the three items has a price.
        if (callSummaryObject.prescription?.price != null || callSummaryObject.referralNote?.price != null || callSummaryObject.sickNote?.price != null) {
            llSickReferralBg.visible()
            includeDivider.visible()
            llPaymentCardBg.visible()
            llTotalCostBg.visible()
        }
        // The prescription row and drug list need a prescription price. The list adapter is built
        // only when drugs are present.
        if (callSummaryObject.prescription?.price!= null) {
            llPrescriptionBg.visible()
            rlPrescription.visible()
            // Two-decimal formatting: 12.5 shows as "£12.50".
            tvPrescriptionPrice.text = "£" + String.format("%.2f",callSummaryObject.prescription.price)
            callSummaryObject.prescription.drugs?.let {
                if (it.isNotEmpty()) {
                    mAdapter = CallPrescriptionsAdapter(this, it)
                    rvCallPrescriptions.layoutManager = LinearLayoutManager(this)
                    // A divider decoration is added on each pass through this branch.
                    val dividerItemDecoration = DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.divider))
                    rvCallPrescriptions.addItemDecoration(dividerItemDecoration)
                    rvCallPrescriptions.adapter = mAdapter
                }
            }
        }
        else
        {
            rlPrescription.gone()
            llPrescriptionBg.gone()
        }
        if (callSummaryObject.sickNote?.price!=null) {
            rlSickNote.visible()
            tvSickNotePrice.text = "£" + String.format("%.2f",callSummaryObject.sickNote.price)
        }
        else  rlSickNote.gone()
        if (callSummaryObject.referralNote?.price!=null) {
            rlReferralNote.visible()
            tvReferralNotePrice.text = "£" + String.format("%.2f",callSummaryObject.referralNote.price)
        }
        else rlReferralNote.gone()

        // Checking the prescription unchecks every drug through the adapter and adds its price.
        // Unchecking subtracts it. The discount is cleared even when there is no prescription
        // price.
        chkCallPrescription.setOnCheckedChangeListener{  _, isChecked ->
            clearDiscountCode()
            if(callSummaryObject.prescription?.price!= null) {
                val prescriptionPrice = callSummaryObject.prescription.price
                if (isChecked) {
                    llInactiveDrugs.visible()
                    mAdapter?.unCheckBoxes()
                    calculatePrice(prescriptionPrice, false)
                    calculateShipping=false
                } else {
                    llInactiveDrugs.gone()
                    calculatePrice(-prescriptionPrice, false)
                }
            }
        }
        // Checking a sick note priced 10.0 and then a referral note priced 5.0 takes finalPrice
        // from 0.0 to 15.0. Unchecking the sick note brings it back to 5.0. No shipping is added
        // for notes.
        chkCallSickNote.setOnCheckedChangeListener{ _, isChecked ->
            if(callSummaryObject.sickNote?.price!= null) {
                clearDiscountCode()
                val sickNotePrice = callSummaryObject.sickNote.price
                if (isChecked) {
                    calculatePrice(sickNotePrice, false)
                } else {
                    calculatePrice(-sickNotePrice, false)
                }
                calculateShipping=false
            }
        }
        chkCallReferralNote.setOnCheckedChangeListener{  _, isChecked ->
            if(callSummaryObject.referralNote?.price!= null) {
                clearDiscountCode()
                val referralNotePrice = callSummaryObject.referralNote.price
                if (isChecked) {
                    calculatePrice(referralNotePrice, false)
                } else {
                    calculatePrice(-referralNotePrice, false)
                }
                calculateShipping=false
            }
        }




    }
    // A null message is ignored.
    override fun displayMessage(message: String?) {
        message?.let {
            rlCallSummary.setSnackBar(it)
        }
    }
    override fun showLoadingIndicator(isShow: Boolean) { progress.visibility = isVisible(isShow) }
    // Shows the presenter's summary message as a snackbar on the root layout.
    override fun displaySummaryMessage(message: String) {

        rlCallSummary.setSnackBar(message)
    }

    override fun onDiscountCodeVerified(discountCode: String, discountedPrice: Double, price: Double?) {
        appliedDiscountCode = discountCode
        discountedAmount = discountedPrice
        totalCost = tvTotalCostValue.text.toString()
        totalAmount = totalCost.substring(totalCost.indexOf("£")+1, totalCost.length).replace(',', '.').toDouble()
        // showDiscountCodeVerified at the end rewrites this label with two decimals.
        tvTotalCostValue.text = "£$discountedPrice"
        if(totalAmount!=null && discountedAmount!=null)
        tvOfferAmount.text = "-£" + (totalAmount!!-discountedAmount!!).toTwoDecimalPoints()
        showEnterDiscountCodeUi(false)
        showDiscountCodeVerified(true, discountCode, discountedPrice)
    }
    // Clears the entered and stored code, shows code entry again, and reports the message in an
    // error dialog whose callback is empty.
    override fun onDiscountCodeVerificationFailed(message: String) {
        showEnterDiscountCodeUi(true)
        etDiscountCode.setText("")
        appliedDiscountCode = null
        createErrorDialog(this, string_(R.string.err_promo_code_failed_title), message = message){

        }
    }
    // The apply button's click handler is attached inside this method, so it is wired only after
    // this method has run. Subscriptions are added to presenter.disposables.
    private fun showEnterDiscountCodeUi(isVisible: Boolean) {
        llApplyDiscountCode.visibility = isVisible(isVisible)
        btnApplyCode.clicks().subscribe {
            val orderData = createOrderData()
            appliedDiscountCode = etDiscountCode.text.toString()
            // Without a prescription id, no validation request is sent.
            prescriptionId?.let {
                presenter.validateCallSummeryDiscountCode(appliedDiscountCode,
                            it,
                            chkCallSickNote.isChecked,
                            chkCallPrescription.isChecked,
                            chkCallReferralNote.isChecked,
                            orderData, corporateID)
            }
        }.addTo(presenter.disposables)
    }

    // The default arguments let callers just hide the panel. The rest runs only when a code is
    // given. Text before the first "is" in the message gets the medium font.
    private fun showDiscountCodeVerified(isVisible: Boolean, discountCode: String = "", discountedPrice: Double = 0.0) {
        llDiscountCodeApplied.visibility = isVisible(isVisible)
        if (discountCode != "") {
            val discountCodeText = String.format(string_(R.string.applied_promo_code), discountCode)
            appliedDiscountCode = discountCode
            tvAppliedCoupon.text = discountCodeText.changeTextStyle(0, discountCodeText.indexOf("is"),
                    Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf"))
            // Removing the code restores totalAmount, which already includes any shipping shown
            // in the total.
            tvRemove.clicks().subscribe {
                // Shows the stored pre-discount total without formatting, so 20.0 appears as
                // "£20.0". The shipping label is rebuilt after the presenter resets its charge.
                discountedAmount = discountedPrice
                showDiscountCodeVerified(false)
                showEnterDiscountCodeUi(true)
                presenter.resetShippingCharge()
                tvTotalCostValue.text = "£" + totalAmount
                tvOfferAmount.text = "£$totalAmount"
                etDiscountCode.setText("")
                appliedDiscountCode = null
                tvShippingChargeValue.text =
                        if (presenter.shippingCharge > 0f) "£" + presenter.shippingCharge
                        else string_(R.string.text_place_order_free_delivery)
            }.addTo(presenter.disposables)
            // The total label shows the discounted price with two decimals.
            tvTotalCostValue.text = "£" + String.format("%.2f",discountedPrice)
            tvShippingChargeValue.text = when {
                presenter.shippingCharge > 0f -> "£"+presenter.shippingCharge.toString()
                else -> string_(R.string.text_place_order_free_delivery)
            }
            // The offer amount is totalAmount minus the discounted price. It is null-safe because
            // totalAmount is nullable.
            tvOfferAmount.text = String.format(string_(R.string.text_discounted_price), (totalAmount?.minus(discountedPrice)).toTwoDecimalPoints())
        }
    }

    // Runs before every price change, so any discount is dropped and the undiscounted subtotal is
    // used again. In the handlers that call it, the total label it writes is replaced straight
    // away by calculatePrice.
    private fun clearDiscountCode() {
        showDiscountCodeVerified(false)
        showEnterDiscountCodeUi(true)
        discountedAmount = totalAmount
        tvTotalCostValue.text = "£" + discountedAmount.toTwoDecimalPoints()
        etDiscountCode.setText("")
        appliedDiscountCode = null
    }

    // Same as the JSON callback, but it takes a parsed summary. It always fills the prescription
    // price, using 0.0 when none exists. Its listeners read prices with !!, so each expects that
    // item to have a price.
    private fun showCallSummary(callSummary: CallSummaryResponse) {
        this.callSummary=callSummary
        prescriptionId = callSummary.prescription?.id
        svCallSummary.visible()
        btnContinuePayNow.visible()
        if (callSummary.prescription?.price!= null) {
            llPrescriptionBg.visible()
            callSummary.prescription.drugs?.let {
                if (it.isNotEmpty()) {
                    mAdapter = CallPrescriptionsAdapter(this, it)
                    rvCallPrescriptions.layoutManager = LinearLayoutManager(this)
                    val dividerItemDecoration = DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.divider))
                    rvCallPrescriptions.addItemDecoration(dividerItemDecoration)
                    rvCallPrescriptions.adapter = mAdapter
                }
            }
        }
        else  llPrescriptionBg.gone()
        tvPrescriptionPrice.text = "£" + String.format("%.2f",callSummary.prescription?.price?:0.0)
        if (callSummary.sickNote?.price!=null) {
            rlSickNote.visible()
            tvSickNotePrice.text = "£" + String.format("%.2f",callSummary.sickNote.price)
        }
        else  rlSickNote.gone()
        if (callSummary.referralNote?.price!=null) {
            rlReferralNote.visible()
            tvReferralNotePrice.text = "£" + String.format("%.2f",callSummary.referralNote.price)
        }
        else rlReferralNote.gone()

        chkCallPrescription.setOnCheckedChangeListener{ _, isChecked ->
            clearDiscountCode()
            val prescriptionPrice = callSummary.prescription?.price!!
            if (isChecked) {
                llInactiveDrugs.visible()
                mAdapter?.unCheckBoxes()
                calculatePrice(prescriptionPrice, false)
                calculateShipping= false
            } else {
                llInactiveDrugs.gone()
                calculatePrice(-prescriptionPrice, false)
            }
        }
        chkCallSickNote.setOnCheckedChangeListener{ _, isChecked ->
            clearDiscountCode()
            val sickNotePrice = callSummary.sickNote?.price!!
            if (isChecked) {
                calculatePrice(sickNotePrice, false)
            } else {
                calculatePrice(-sickNotePrice, false)
            }
            calculateShipping = false
        }
        chkCallReferralNote.setOnCheckedChangeListener{ _, isChecked ->
            clearDiscountCode()
            val referralNotePrice = callSummary.referralNote?.price!!
            if (isChecked) {
                calculatePrice(referralNotePrice, false)
            } else {
                calculatePrice(-referralNotePrice, false)
            }
            calculateShipping = false
        }
    }

    // Builds the checkout payload from the current UI state. With no summary loaded, it returns a
    // CallOrderData with default values.
    private fun createOrderData(): CallOrderData {
        val callOrderData = CallOrderData()

        callSummary?.let {
            callOrderData.downloads = CallDownloads(sickNote = chkCallSickNote.isChecked,
                prescription = chkCallPrescription.isChecked,
                referralNote = chkCallReferralNote.isChecked)

            it.prescription?.drugs?.let {
                if (it.isNotEmpty()) {
                    // Every drug is listed with its checked flag. Only checked drugs become order
                    // items.
                    for (i in 0 until it.size) {
                        callOrderData.prescription.add(CallPrescription(it[i].drugId,it[i].isCheck))
                        if(it[i].isCheck) callOrderData.orderItems.add(CallOrderItems(it[i].drugId,it[i].drugName,it[i].quantity,it[i].price))
                    }
                }
            }
            callOrderData.appointmentId = appointmentId
            // The amount is the subtotal without shipping, and shipping is sent as its own field.
            callOrderData.order = CallOrder(amount = finalPrice,shippingCharge = shippingCharges)
        }
        return callOrderData
    }
    // drugPrice is the running sum of checked drug prices only, and it alone decides whether the
    // shipping row is shown. Example: check 5.0 and 3.0 to get 8.0, then uncheck 5.0 to get 3.0,
    // and shipping stays visible. The sum is rounded to whole pence, so unchecking the last drug
    // brings it to exactly 0.0 and that removal is made without shipping.
    override fun drugCheck(isChecked: Boolean, price: Double, drugId: Int) {
        clearDiscountCode()
        callSummary?.prescription?.drugs?.let {
            if (it.isNotEmpty()) {
                for ( x in it.indices) {
                    if (it[x].drugId == drugId)
                        it[x].isCheck = isChecked
                }
            }
        }
        // Rounding to whole pence removes floating-point drift. For example, 0.1 + 0.2 gives
        // 0.30000000000000004, which becomes 30 after ×100 and rounding, and then 0.3.
        drugPrice = Math.round((drugPrice + if (isChecked) price else -price) * 100) / 100.0
        rlShipping.visibility= isVisible(drugPrice !=0.0)
        calculateShipping=isChecked
        // A newly checked drug always adds shipping. An uncheck still adds shipping while other
        // checked drugs remain.
        if(isChecked) calculatePrice(price, true)
        else calculatePrice(-price,drugPrice != 0.0)
    }
    // Clears the task, so no screen stays behind the completed-call screen, and the transition has
    // no animation.
    override fun dismissCallSummary() {
        val intent = CallCompletedActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    // Example: finalPrice 8.0, drugPrice 8.0 and shippingCharges 3.5 give "£8.00" as the subtotal
    // and "£11.50" as the total. A subtraction that goes below zero makes the subtotal 0.0.
    private fun calculatePrice(price: Double, addShipping: Boolean = false) {
        finalPrice += price
        if (finalPrice < 0.0) finalPrice = 0.0
        this.tvPriceItemValue.text = "£" + String.format("%.2f",finalPrice)
        // Shipping is added while any drug is selected, or when explicitly requested for a positive total
        this.tvTotalCostValue.text = "£" + String.format("%.2f",finalPrice +
                if (drugPrice != 0.0 || (finalPrice > 0.0 && addShipping))
                    shippingCharges else 0.0)
        this.tvPriceItem.text = String.format(string_(R.string.text_cart_price_item_count),selectedItemsCount())
    }

    // A checked prescription counts as one item and its drugs are ignored. Otherwise each checked
    // drug counts. Notes add one each, so two checked drugs plus a sick note give 3.
    private fun selectedItemsCount(): Int {
        var count = 1
        if(!chkCallPrescription.isChecked) {
            count = 0
            callSummary?.prescription?.drugs?.let {
                if (it.isNotEmpty()) {
                    for ( o in it.indices) {
                        if (it[o].isCheck)
                            count++
                    }
                }
            }
        }
        if(chkCallSickNote.isChecked) count++
        if(chkCallReferralNote.isChecked) count++
        return count
    }

    override fun getLayoutResId(): Int { return R.layout.activity_call_summary }
    // Intent extra keys used by this screen and by the checkout intent it starts.
    companion object {
        const val DATA_FOR_CALL_ORDER = "CallSummaryOrderData"
        const val INTENT_EXTRA_APPOINTMENT_ID = "appointmentId"
        /**
         * Set in onCreate and cleared in onDestroy.
         */
        var isCallSummaryRunning =false
        const val CORPORATE_ID: String = "corporateId"

        /**
         * Neither overload adds INTENT_EXTRA_APPOINTMENT_ID, so callers must add it, or
         * appointmentId will be 0.
         */
        fun newIntent(context: Context) = Intent(context, CallSummaryActivity::class.java)
        /**
         * Sets the same "KEY_BACK_ENABLE" key that this screen passes on to checkout.
         */
        fun newIntent(context: Context, backEnabled: Boolean) = Intent(context, CallSummaryActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", backEnabled)
    }
}
