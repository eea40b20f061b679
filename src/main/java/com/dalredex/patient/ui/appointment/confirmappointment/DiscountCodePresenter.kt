/*
 * Validates discount codes for three booking flows (consultation, call summary, session) and works
 * out an appointment price from subscription data, reporting every outcome through the View
 * callbacks. injectView must run before any other method, because each method reads the lateinit
 * view and userHolder. Each request goes through AppEndPoint, switches to the Android main thread,
 * hides the loading indicator, then maps the response status to a callback. Subscriptions are
 * collected in disposables until safeDispose. The consultation and call-summary validations also
 * rewrite shippingCharge, which callers read after a successful code.
 */
package com.dalredex.patient.ui.appointment.confirmappointment

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyAppointment
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyCoreDrugId
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyDiscountCode
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyDownloads
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyEndTime
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyFeature
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyOrderItems
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyPrescription
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyPrescriptionId
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyQuantity
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyReferralNote
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keySickNote
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyStartTime
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.call.model.CallOrderData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class DiscountCodePresenter @Inject constructor(
        private val api: AppEndPoint
) {

    /**
     * Field-injected, unlike api, so reading it before the injector fills it throws an
     * uninitialized lateinit error; injectView already reads it.
     */
    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Set only by injectView; every public method dereferences it, so calling any of them first
     * throws.
     */
    private lateinit var view: View
    /**
     * Every request subscription is added here so that safeDispose can cancel requests still in
     * flight.
     */
    val disposables = CompositeDisposable()

    interface View {
        // A null context is treated as the view being gone: error handlers skip UI work and the
        // empty-code message is not shown.
        fun getContext(): Context?

        fun onDiscountCodeVerified(discountCode: String, discountedPrice: Double, price: Double? = 0.0)
        fun onDiscountCodeVerificationFailed(message: String)
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String?)

        // planType may be null when the user has no subscription plan; the price is computed by
        // getSavedPaymentCards.
        fun onPlanTypeReceived(planType: String?, discountedPrice: Double)
        fun onPlanTypeReceiveFail()
    }

    /**
     * Starts from the stored userHolder value; a successful consultation or call-summary
     * validation may replace it with the server's shipping_charge.
     */
    var shippingCharge: Float = 0f
        private set

    fun injectView(view: View) {
        this.view = view
        // Re-attaching a view drops any shipping override left from an earlier validation.
        resetShippingCharge()
    }

    /**
     * Restores the stored default, so a screen can discard a server-supplied shipping charge.
     */
    fun resetShippingCharge() {
        shippingCharge = userHolder.shippingCharge
    }

    /**
     * Sends the appointment start and end times with the "consultation" feature and the code;
     * unlike the session variant, no corporate_id is sent.
     */
    fun validateConsultationDiscountCode(discountCode: String?,
                                         startTime: String,
                                         endTime: String) {
        // Connectivity is checked before the code, so an offline user sees the connectivity
        // message even when the code is empty.
        if (!view.context.isInternetAvailable()) {
            return view.internetNotAvailable()
        }

        // Null and empty codes fail locally without a request, but the message is shown only while
        // a context exists.
        if (!isDiscountCodeValid(discountCode)) {
            view.context?.let {
                view.onDiscountCodeVerificationFailed(it.getString(R.string.err_empty_discount_code))
            }
            return
        }

        val requestData = JsonObject()

        val appointment = JsonObject()
        appointment.addProperty(keyStartTime, startTime)
        appointment.addProperty(keyEndTime, endTime)

        requestData.add(keyAppointment, appointment)
        requestData.addProperty(keyFeature, "consultation")
        requestData.addProperty(keyDiscountCode, discountCode)

        // The token is forced non-null, so a missing token throws here before any request; the
        // spinner appears when the subscription starts.
        api.validateDiscountCode(userHolder.token!!, requestData)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoadingIndicator(true) }
                .subscribeBy(
                        onError = {
                            it.printStackTrace()

                            // Skip UI updates once the view has no context
                            if (view.context == null) {
                                return@subscribeBy
                            }

                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                // A DNS lookup failure is reported as no internet; every other
                                // error is reported as a server error.
                                return@subscribeBy view.internetNotAvailable()
                            }

                            return@subscribeBy view.internalServer()
                        },
                        onNext = {
                            view.showLoadingIndicator(false)
                            when (it.status) {
                                200 -> {
                                    // Reset before reading the response, so a shipping override
                                    // from an earlier code does not outlive a new success.
                                    shippingCharge = userHolder.shippingCharge
                                    it?.data?.apply {
                                        // A JsonObject payload reports discounted_price with the
                                        // code, e.g. "12.50" becomes 12.5 with price left at its
                                        // 0.0 default; a payload of any other JSON type reports
                                        // the server message as a failure.
                                        when (this) {
                                            is JsonObject -> {
                                                if (has("shipping_charge")) {
                                                    // The server sends the charge as a string, e.g.
                                                    // "3.99" becomes 3.99f; a JSON null keeps the reset
                                                    // value.
                                                    shippingCharge = (get("shipping_charge").asString)?.toFloat() ?: shippingCharge
                                                }

                                                get("discounted_price").asString?.also { discountedPrice ->
                                                    view.onDiscountCodeVerified(discountCode!!, discountedPrice.toDouble())
                                                } ?: view.onDiscountCodeVerificationFailed(it.message)
                                            }
                                            else -> view.onDiscountCodeVerificationFailed(it.message)
                                        }
                                    }
                                }
                                // Only these statuses give a failure callback; any other non-200
                                // status ends with the spinner hidden and no callback.
                                422, 500, 403, 404 -> {
                                    view.onDiscountCodeVerificationFailed(it.message)
                                }
                            }
                        }
                )
                .addTo(disposables)
    }

    /**
     * Builds a request from the call's order items, the prescription id, feature "call_summary",
     * an optional corporate id and the requested documents; the response is handled as in the
     * consultation flow.
     */
    fun validateCallSummeryDiscountCode(discountCode: String?,
                                        prescriptionId: Int,
                                        isSickNote: Boolean,
                                        isPrescription: Boolean,
                                        isReferralNote: Boolean,
                                        callOrderData: CallOrderData,
                                        corporateId: Int) {

        if (!view.context.isInternetAvailable()) {
            return view.internetNotAvailable()
        }

        if (!isDiscountCodeValid(discountCode)) {
            view.context?.let {
                view.onDiscountCodeVerificationFailed(it.getString(R.string.err_empty_discount_code))
            }
            return
        }

        val requestData = JsonObject()

        val shopItems = JsonArray()
        // Each order item becomes an object with drug id and quantity; an empty order sends an
        // empty array.
        callOrderData.orderItems.forEach {
            val item = JsonObject()
            item.addProperty(keyCoreDrugId, it.drugId)
            item.addProperty(keyQuantity, it.quantity)

            shopItems.add(item)
        }
        requestData.add(keyOrderItems, shopItems)

        requestData.addProperty(keyPrescriptionId, prescriptionId)
        requestData.addProperty(keyFeature, "call_summary")
        requestData.addProperty(keyDiscountCode, discountCode)

        // Negative ids mean no corporate account: -1 leaves the field out, while 0 is sent as "0".
        if (corporateId > -1) {
            requestData.addProperty("corporate_id", corporateId.toString())
        }

        // The downloads object is added only when at least one document is requested, and it holds
        // only the flags that are true; a sick note alone yields just the sick-note key.
        if (isSickNote || isPrescription || isReferralNote) {
            val documentJsonObject = JsonObject()
            if (isSickNote) {
                documentJsonObject.addProperty(keySickNote, true)
            }
            if (isPrescription) {
                documentJsonObject.addProperty(keyPrescription, true)
            }
            if (isReferralNote) {
                documentJsonObject.addProperty(keyReferralNote, true)
            }
            requestData.add(keyDownloads, documentJsonObject)
        }

        // Same request handling as the consultation flow, including the shipping-charge update on
        // success.
        api.validateDiscountCode(userHolder.token!!, requestData)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoadingIndicator(true) }
                .subscribeBy(
                        onError = {
                            it.printStackTrace()

                            // Skip UI updates once the view has no context
                            if (view.context == null) {
                                return@subscribeBy
                            }

                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                return@subscribeBy view.internetNotAvailable()
                            }

                            return@subscribeBy view.internalServer()
                        },
                        onNext = {
                            view.showLoadingIndicator(false)
                            when (it.status) {
                                200 -> {
                                    shippingCharge = userHolder.shippingCharge
                                    it?.data?.apply {
                                        when (this) {
                                            is JsonObject -> {
                                                if (has("shipping_charge")) {
                                                    shippingCharge = (get("shipping_charge").asString)?.toFloat() ?: shippingCharge
                                                }

                                                get("discounted_price").asString?.also { discountedPrice ->
                                                    view.onDiscountCodeVerified(discountCode!!, discountedPrice.toDouble())
                                                } ?: view.onDiscountCodeVerificationFailed(it.message)
                                            }
                                            else -> view.onDiscountCodeVerificationFailed(it.message)
                                        }
                                    }
                                }

                                // As in the consultation flow, any unlisted status gives no
                                // callback.
                                422, 500, 403, 404 -> view.onDiscountCodeVerificationFailed(it.message)
                            }
                        }
                )
                .addTo(disposables)
    }

    /**
     * Same request as the consultation flow plus the stored booking's corporate_id; on success it
     * also passes the server's original price and leaves shippingCharge unchanged.
     */
    fun validateSessionDiscountCode(discountCode: String?,
                                    startTime: String,
                                    endTime: String) {
        if (!view.context.isInternetAvailable()) {
            return view.internetNotAvailable()
        }

        if (!isDiscountCodeValid(discountCode)) {
            view.context?.let {
                view.onDiscountCodeVerificationFailed(it.getString(R.string.err_empty_discount_code))
            }
            return
        }

        val requestData = JsonObject()

        val appointment = JsonObject()
        appointment.addProperty(keyStartTime, startTime)
        appointment.addProperty(keyEndTime, endTime)

        requestData.add(keyAppointment, appointment)
        requestData.addProperty(keyFeature, "consultation")
        requestData.addProperty(keyDiscountCode, discountCode)
        // Always sent here, taken from the stored booking data rather than from a parameter.
        requestData.addProperty("corporate_id", userHolder.bookAppointmentData.corporateId.toString())

        api.validateDiscountCode(userHolder.token!!, requestData)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoadingIndicator(true) }
                .subscribeBy(
                        onError = {
                            it.printStackTrace()

                            // Skip UI updates once the view has no context
                            if (view.context == null) {
                                return@subscribeBy
                            }

                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                return@subscribeBy view.internetNotAvailable()
                            }

                            return@subscribeBy view.internalServer()
                        },
                        onNext = {
                            view.showLoadingIndicator(false)
                            when (it.status) {
                                // The third argument is the undiscounted "price", so the view
                                // receives both amounts.
                                200 -> it?.data?.apply {
                                    when (this) {
                                        is JsonObject -> {
                                            get("discounted_price").asString?.also { discountedPrice ->
                                                view.onDiscountCodeVerified(discountCode!!,
                                                        discountedPrice.toDouble(),
                                                        get("price").asString.toDouble())
                                            } ?: view.onDiscountCodeVerificationFailed(it.message)
                                        }
                                        else -> view.onDiscountCodeVerificationFailed(it.message)
                                    }
                                }
                                422, 500, 403, 404 -> {
                                    view.onDiscountCodeVerificationFailed(it.message)
                                }
                            }
                        }
                )
                .addTo(disposables)
    }

    /**
     * Loads the user's subscription details and prices an appointment of appointmentTime minutes
     * in 10-minute units.
     */
    fun getSavedPaymentCards(appointmentTime: String) {
        // Unlike the validation methods, the context is forced non-null, so this must be called
        // while the view still has a context.
        if (!view.context!!.isInternetAvailable()) {
            return view.internetNotAvailable()
        }

        // The spinner is shown before the request is built, not in doOnSubscribe.
        view.showLoadingIndicator(true)

        val disposable = api.getSavedCardsForCorporateUser(userHolder.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()

                            // Skip UI updates once the view has no context
                            if (view.context == null) {
                                return@subscribeBy
                            }

                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                return@subscribeBy view.internetNotAvailable()
                            }

                            return@subscribeBy view.internalServer()
                        },
                        onNext = {
                            view.showLoadingIndicator(false)
                            if (it.status != 200) {
                                // A non-200 response shows the server message and skips the price
                                // calculation.
                                return@subscribeBy view.displayMessage(it.message)
                            }

                            val planType = it?.common?.subscription?.subscriptionPlan?.planType
                            val calculatedPriceFromSubscriptionDetails = when (planType) {
                                // Units come from integer division: "30" gives 3 and "25" gives 2.
                                // With no plan and no basic price, 30 minutes costs 25.0 × 3 =
                                // 75.0.
                                null -> (it.common?.appointmentBasicPrice?.toDouble() ?: 25.0) *
                                        (appointmentTime.toInt() / 10)
                                "corporate" -> {
                                    val exceededFairUsagePrice = it.common.exceededFairUsagePrice
                                    val appointmentBasicPrice = it.common.appointmentBasicPrice
                                    // Counts this appointment's units on top of units already
                                    // used: usageCount 4 plus 3 units gives 7.
                                    val currentUsageCount = (it.common.subscription.usageCount ?: 0) +
                                            appointmentTime.toInt() / 10
                                    // Without a server limit, 5 units are treated as the
                                    // fair-usage allowance.
                                    val fairUsageCount = it.common.subscription.maxUsageCount ?: 5

                                    // Capped at this appointment's units: with 7 used against 5,
                                    // min(2, 3) = 2 units are over the limit.
                                    val exceededFairUsage = minOf(currentUsageCount - fairUsageCount, appointmentTime.toInt() / 10)
                                    // Over the limit, only the excess units are charged, at the
                                    // exceeded price: 2 × 17.5 = 35.0 when the price is missing.
                                    // Otherwise all units are charged at the basic price: with
                                    // usage 0, 3 - 5 is negative, so 3 × basic.
                                    val currentUsage = if (exceededFairUsage > 0) {
                                        exceededFairUsage to (exceededFairUsagePrice?.toDouble() ?: 17.5)
                                    } else {
                                        (appointmentTime.toInt() / 10) to (appointmentBasicPrice?.toDouble()
                                                ?: 17.5)
                                    }

                                    // The first value is the number of units and the second is the
                                    // price per unit.
                                    currentUsage.first * currentUsage.second
                                }
                                else -> (it.common.appointmentBasicPrice?.toDouble() ?: 17.5) *
                                        (appointmentTime.toInt() / 10)
                            }

                            view.onPlanTypeReceived(planType, calculatedPriceFromSubscriptionDetails)
                        }
                )

        // Tracked like the validation requests, so safeDispose cancels it too.
        disposables.add(disposable)
    }

    private fun isDiscountCodeValid(discountCode: String?): Boolean {
        // Only null and empty are rejected; a code made only of spaces still goes to the server.
        return !discountCode.isNullOrEmpty()
    }

    fun safeDispose() {
        // After dispose, the composite immediately disposes anything added later, so requests
        // started after this call never deliver results.
        disposables.clear()
        disposables.dispose()
    }
}

// The views implement getContext(); the presenter reads it as a property.
private val DiscountCodePresenter.View.context: Context? get() = getContext()
