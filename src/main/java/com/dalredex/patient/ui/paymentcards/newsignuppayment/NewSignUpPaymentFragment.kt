/*
 * Collects payment card details and a billing address, then hands them to the presenter either to
 * book an appointment or to save a card, depending on the type argument. Once the view exists the
 * fragment injects the presenter, reads its arguments, sets up the screen for the type, and wires
 * the click and text streams. The billing address comes either from the presenter's
 * primary-address callback or from the address screen's result. Either way it is stored in
 * mBillingAddress and pushed through mBillingAddressPubSub, which is combined with the text fields
 * to enable the pay button. All Rx subscriptions go into the presenter's disposables.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.addressmanager.AddAddressActivity
import com.dalredex.patient.ui.addressmanager.model.Address
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.paymentcards.addpayment.FourDigitCardFormatWatcher
import com.dalredex.patient.ui.paymentcards.model.BillingAddressModel
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.paymentcards.model.UserPrimaryAddress
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.fragment_new_signup_payment.view.*

import java.io.Serializable
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class NewSignUpPaymentFragment : Fragment(), NewSignUpPaymentPresenter.View {

    @Inject
    lateinit var mPresenter: NewSignUpPaymentPresenter
    /**
     * A PublishSubject replays nothing to later subscribers, so an address emitted before
     * enablePaymentButton subscribes is lost unless it is emitted again.
     */
    private val mBillingAddressPubSub: PublishSubject<BillingAddressModel> = PublishSubject.create()

    /**
     * Null means no billing address is chosen; the pay click then shows an error, and the button
     * stays disabled.
     */
    private var mBillingAddress: Address? = null
    /**
     * Starts as true and changes only through handleInternetAccess; the pay click checks it before
     * anything else.
     */
    private var isInternetConnected = true
    private var isUkAddressIsBillingAddress: Boolean = false
    /**
     * Both come from the arguments in onViewCreated and stay null when the caller's bundle lacks
     * the keys; discountCode is passed to bookAppointment.
     */
    private var discountCode: String? = null
    private var discountedPrice: String? = null


    fun handleInternetAccess(connected: Boolean) {
        isInternetConnected = connected
    }

    companion object {
        const val FRAGMENT_TAG = "com.dalredex.patient.NewSignUpPaymentFragment"
        const val KEY_TYPE = "Type"
        const val KEY_SUBSCRIPTION = "Subscription"
        const val KEY_BOOK_APPOINTMENT = "BookAppointment"
        const val KEY_PRIVATE_MEDICATION = "PrivateMedication"
        /**
         * Request code shared by the add and edit address launches, so onActivityResult handles
         * both results the same way.
         */
        const val KEY_BILLING_ADDRESS = 2021
        const val PARAM_DISCOUNT_CODE = "DiscountCode"

        /**
         * A bundle from the caller is reused and gets KEY_TYPE added to it. The type should be one
         * of the KEY_ constants for initView and the pay click to act on it.
         */
        fun newInstance(type: String , bundle: Bundle?): NewSignUpPaymentFragment {
            val args: Bundle = bundle?:Bundle()
            args.putString(KEY_TYPE,type)
            val fragment = NewSignUpPaymentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getFragmentView(inflater, R.layout.fragment_new_signup_payment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity().application as AppApplication).component.inject(this)
        mPresenter.injectView(this)
        discountCode = arguments?.getString(PARAM_DISCOUNT_CODE)
        discountedPrice = arguments?.getString("discountedPrice")
        initView()
        handleClickListener()
    }


    private fun initView(){
        // Any type other than the two handled here keeps the layout's default button text and
        // fetches no address, so the user must add one by hand.
        val type = requireArguments().getString(KEY_TYPE)
        when(type){
            KEY_SUBSCRIPTION->{
                requireView().btnPayment.text = getString(R.string.confirm_subscription)
                val typeFace: Typeface =
                    Typeface.createFromAsset(activity?.assets, "fonts/gotham_book.otf")
                requireView().chkAutoRenew.typeface = typeFace
                requireView().chkAutoRenew.visible()
            }

            KEY_BOOK_APPOINTMENT->{
                requireView().btnPayment.text = getString(R.string.pay_now_text)
                // The result comes back through onPrimaryAddressFetch, which fills in the billing
                // address.
                mPresenter.fetchUserPrimaryAddress()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            KEY_BILLING_ADDRESS->{
                // A cancelled result or one without the AddressData extra keeps whatever address
                // was set before.
                if(resultCode == Activity.RESULT_OK && data!= null && data.hasExtra("AddressData")){
                    // The extra is a JSON string, which Gson turns back into an Address.
                    mBillingAddress = Gson().fromJson(data.getStringExtra("AddressData"),Address::class.java)
                    mBillingAddressPubSub.onNext(BillingAddressModel(mBillingAddress))
                    showBillingAddress(true)
                }
            }
        }
    }


    override fun onPrimaryAddressFetch(userPrimaryAddress: UserPrimaryAddress) {
        // A missing id becomes 0, so the booking branch's addressId check always passes for a
        // fetched address. Fields the primary address lacks are filled with null or false.
        mBillingAddress = Address(userPrimaryAddress.id?:0,userPrimaryAddress.name,null,null,
            userPrimaryAddress.phone, userPrimaryAddress.lineOne,userPrimaryAddress.lineTwo,
            userPrimaryAddress.lineThree,userPrimaryAddress.town,userPrimaryAddress.pincode,
            false,false,null,false)
        mBillingAddress?.let {
            mBillingAddressPubSub.onNext(BillingAddressModel(it))
            showBillingAddress(true)
        }
    }

    override fun onDestroyView() {
        // The click, text and enable subscriptions belong to this view and are cleared with it.
        mPresenter.disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter's disposables are cleared with each view and released for good here.
        mPresenter.safeDispose()
    }

    /**
     * Shows the address card in place of the add button when isShow is true. With false it clears
     * the address and emits a null model, which disables the pay button.
     */
    private fun showBillingAddress(isShow: Boolean){
        requireView().btnAddBillingAddress.visibility = if(isShow) View.GONE else View.VISIBLE
        requireView().tvBillingAddressTitle.visibility = if(isShow) View.VISIBLE else View.GONE
        requireView().llBillingAddressBg.visibility = if(isShow) View.VISIBLE else View.GONE
        if(isShow){
            // For example, "1 High St", null and "Flat 2", "Leeds", "LS1" gives "1 High St\nnull,
            // Flat 2\nLeeds, LS1", which becomes "1 High St\n, Flat 2…" and then "1 High St\nFlat
            // 2\nLeeds, LS1".
            mBillingAddress?.let {
                requireView().tvAddressName.text = it.name
                // Missing parts print as "null"; strip them and the separators they leave behind
                requireView().tvFullAddress.text =
                    "${it.addressLineOne}\n${it.addressLineTwo}, ${it.addressLineThree}\n${it.town}, ${it.pincode}"
                        .replace("null", "")
                        .replace("\n, ", "\n")
                        .replace(", \n", "\n")
                        .replace("\n\n", "\n")
            }
        }else{
            mBillingAddress = null
            isUkAddressIsBillingAddress = false
            mBillingAddressPubSub.onNext(BillingAddressModel(null))
        }
    }

    private fun handleClickListener() {
        // throttleFirst drops extra taps within one second, so a double tap opens the address
        // screen once.
        RxView.clicks(requireView().btnAddBillingAddress)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe {
                    startActivityForResult(
                        AddAddressActivity.newIntent(requireActivity()).putExtra("isFromNewSignUpPayment",true),KEY_BILLING_ADDRESS)
             }.addTo(mPresenter.disposables)

        // The watcher groups the digits in fours for display; the pay click strips those spaces
        // again before sending the number.
        requireView().etPaymentCardNumber.addTextChangedListener(FourDigitCardFormatWatcher())

        // When the field loses focus, a one-digit month is padded with a leading zero: "3" becomes
        // "03", while "07" parses to 7 and is written back as "07". An empty field is left as it
        // is.
        requireView().etExpiryMonth.setOnFocusChangeListener { _, hasFocus ->
            val month = requireView().etExpiryMonth.text.toString()
            if (!hasFocus) {
                if (month.isNotEmpty()) {
                    val value: Int = month.toInt()
                    val formattedMonth = if (value < 10) "0$value" else "" + value

                    requireView().etExpiryMonth.setText(formattedMonth)
                }
            }
        }


        // Checks run in order: connectivity, then the billing address, then dispatch by type. A
        // failed check shows a snackbar and nothing is sent.
        RxView.clicks(requireView().btnPayment).throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe {
                requireActivity().apply { hideKeyboard(this.currentFocus) }
                // All whitespace is removed, so "4242 4242 4242 4242" becomes "4242424242424242".
                val cardNumber = requireView().etPaymentCardNumber.text.trim().toString().replace(Regex("\\s"),"")
                if (isInternetConnected) {
                    if (mBillingAddress != null) {
                        when(requireArguments().getString(KEY_TYPE)){
                            KEY_BOOK_APPOINTMENT->{
                                // If the address has no id, nothing is booked and no message is
                                // shown.
                                mBillingAddress?.addressId?.let {
                                    (requireActivity() as NewSignUpAppointmentPaymentActivity)
                                        .apply {
                                            // The appointment details are read from the host
                                            // activity; the cast throws ClassCastException if the
                                            // fragment is hosted elsewhere.
                                            mPresenter.bookAppointment(
                                                this.appointGp,
                                                this.appointDateTime,
                                                this.appointSlot,
                                                this.pickedFile,
                                                this.appointReason,
                                                it,
                                                this@NewSignUpPaymentFragment.discountCode,
                                                requireView().etPaymentCardName.text.toString(),
                                                cardNumber,
                                                requireView().etExpiryMonth.text.toString(),
                                                requireView().etExpiryYear.text.toString(),
                                                requireView().etPaymentCVV.text.toString()
                                            )
                                        }
                                }
                            }
                            KEY_PRIVATE_MEDICATION->{
                                // saveCard takes no address; the billing address only serves as a
                                // gate here.
                                mPresenter.saveCard(
                                    requireView().etPaymentCardName.text.toString(),
                                    cardNumber,
                                    requireView().etExpiryMonth.text.toString(),
                                    requireView().etExpiryYear.text.toString(),
                                    requireView().etPaymentCVV.text.toString()
                                )
                            }
                        }
                    } else {
                        displayMessage(getString(R.string.text_error_add_billing_address))
                    }
                } else
                    internetNotAvailable()
            }.addTo(mPresenter.disposables)


        // Passes the current address so the address screen can prefill it. The edited address
        // returns under the same request code and replaces mBillingAddress.
        RxView.clicks(requireView().tvEditAddress)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe {
                startActivityForResult(
                    AddAddressActivity.newIntent(requireActivity()).putExtra("edit_address", mBillingAddress as Serializable?)
                        .putExtra("isFromNewSignUpPayment",true), KEY_BILLING_ADDRESS
                )
            }.addTo(mPresenter.disposables)

        // Subscribes the validation streams, then re-emits any address already held, because the
        // PublishSubject would not replay it.
        enablePaymentButton()
        mBillingAddress?.let {
            mBillingAddressPubSub.onNext(BillingAddressModel(it))
        }
    }


    /**
     * combineLatest emits only after every source has emitted once. textChanges emits the current
     * text on subscription, but the address source emits only on onNext, so the button state is
     * first set when an address event arrives.
     */
    private fun enablePaymentButton() {
        val cardNumberPubSub = RxTextView.textChanges(requireView().etPaymentCardNumber)
            .map { it.isNotEmpty() }
        val cardNamePubSub = RxTextView.textChanges(requireView().etPaymentCardName)
            .map { it.isNotEmpty() }

        val monthPubSub = RxTextView.textChanges(requireView().etExpiryMonth)
            .map { it.isNotEmpty() }

        val yearPubSub = RxTextView.textChanges(requireView().etExpiryYear)
            .map { it.isNotEmpty() }

        val cvcPubSub = RxTextView.textChanges(requireView().etPaymentCVV)
            .map { it.isNotEmpty() }

        // A model with a null address counts as invalid, which is how clearing the address
        // disables payment.
        val addressPubSub = mBillingAddressPubSub.map { it.billingAddress!=null}

        Observables.combineLatest(cardNumberPubSub, monthPubSub,yearPubSub,cvcPubSub,addressPubSub,cardNamePubSub)
        { isCardNumberValid,isMonthValid,isYearValid,isCvcValid,isAddressValid,isCardNameValid ->
            isCardNumberValid
            && isMonthValid
            && isYearValid
            && isCvcValid
            && isAddressValid
            && isCardNameValid}
            .subscribe { btnPaymentEnable(it) }.addTo(mPresenter.disposables)
    }

    /**
     * A disabled button is also drawn at half opacity.
     */
    private fun btnPaymentEnable(enable: Boolean) {

            if (enable) {
                requireView().btnPayment.isEnabled = true
                requireView().btnPayment.alpha = 1f
            } else {
                requireView().btnPayment.isEnabled = false
                requireView().btnPayment.alpha = 0.5f
            }

    }


    /**
     * Returns the host activity; requireActivity throws IllegalStateException once the fragment is
     * detached.
     */
    override fun getContext(): Context = requireActivity()

    override fun mandatoryDetailsEmpty() {
        displayMessage(getString(R.string.error_mandatory_details_empty))
    }


    override fun showLoadingIndicator(isShow: Boolean) {
        // When hosted by the appointment payment activity, the spinner belongs to that activity;
        // otherwise the fragment's own progress view is used.
        if(requireActivity() is NewSignUpAppointmentPaymentActivity){
            (requireActivity() as NewSignUpAppointmentPaymentActivity).showLoadingIndicator(isShow)
        }else{
            requireView().progress.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }


    override fun internalServer() = displayMessage(requireActivity().string_(R.string.error_internal_server))


    override fun invalidCard() = displayMessage(requireActivity().string_(R.string.error_invalid_card))

    /**
     * Every presenter error callback ends up here as a snackbar on the root layout.
     */
    override fun displayMessage(message: String) {
        requireView().clRootView.setSnackBar(message)
    }

    override fun cardTokenGenerateError() =  displayMessage(requireActivity().string_(R.string.error_card_token))

    override fun properCardDetailsNotEntered()=  displayMessage(requireActivity().string_(R.string.error_invalid_card_details))

    override fun monthImproper()= displayMessage(requireActivity().string_(R.string.error_month_improper))


    override fun yearImproper()= displayMessage(requireActivity().string_(R.string.error_year_improper))
    override fun internetNotAvailable() = displayMessage(requireActivity().string_(R.string.error_network))

    override fun successOfStripeToken(stripeToken: String) {
    }

    override fun subscriptionSuccess() {}

    override fun captureAnalyticsForAppointment(
        reasonNotEmpty: Boolean,
        appointSlot: String,
        appointGp: String
    ) {
    }

    /**
     * Hands the confirmed appointment to the host activity to move on; the cast requires that
     * activity type.
     */
    override fun handleAppointmentConfirmed(appointment: Appointment) {
        (requireActivity() as NewSignUpAppointmentPaymentActivity).apply {
            showNextScreen(appointment)
        }
    }

    override fun successCardSaved(card: PaymentCard) {
    }
}
