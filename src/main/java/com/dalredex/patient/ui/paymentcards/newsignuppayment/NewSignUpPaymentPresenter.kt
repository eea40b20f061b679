/*
 * Turns card, appointment and subscription input from a screen into network requests and routes
 * each reply back to that screen through the View callbacks. A screen must hand itself over with
 * injectView before any other call, since every public method reads view first to check
 * connectivity. Each request goes through AppEndPoint with the user's stored token and is observed
 * on the Android main thread. Its subscription is added to disposables, so safeDispose can cancel
 * all pending work. Each reply carries a numeric status that decides which callback runs, and
 * success payloads are parsed from data with Gson.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.appointEndDateTime
import com.dalredex.patient.commons.extensions.dateTimeGMT
import com.dalredex.patient.commons.extensions.getYear
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys.Companion.appointment_comments
import com.dalredex.patient.commons.globals.ApiKeys.Companion.appointment_doc_preference
import com.dalredex.patient.commons.globals.ApiKeys.Companion.appointment_end_time
import com.dalredex.patient.commons.globals.ApiKeys.Companion.appointment_start_time
import com.dalredex.patient.commons.globals.ApiKeys.Companion.billing_address_id
import com.dalredex.patient.commons.globals.ApiKeys.Companion.card_cardHolderName
import com.dalredex.patient.commons.globals.ApiKeys.Companion.card_cardNumber
import com.dalredex.patient.commons.globals.ApiKeys.Companion.card_expiryDate
import com.dalredex.patient.commons.globals.ApiKeys.Companion.card_securityCode
import com.dalredex.patient.commons.globals.ApiKeys.Companion.discount_code
import com.dalredex.patient.commons.globals.ApiKeys.Companion.duration
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyAutoRenew
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyBillingAddress
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyId
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keyStripeToken_
import com.dalredex.patient.commons.globals.ApiKeys.Companion.keySubscription
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.AppointmentResponse
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.paymentcards.model.UserPrimaryAddress
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import java.util.Calendar
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class NewSignUpPaymentPresenter @Inject constructor(val api: AppEndPoint) {

  /**
   * Filled by field injection after construction. Every request reads token from it with !!, so a
   * missing token throws a NullPointerException before any call is made.
   */
  @Inject
  lateinit var userHolder: UserHolder

  /**
   * Set only through injectView; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var view: View

  fun injectView(view: View) {
    this.view = view
  }

  /**
   * Holds every request subscription. Once safeDispose has disposed it, any subscription added
   * later is disposed at once, so this presenter cannot start working requests again.
   */
  val disposables = CompositeDisposable()

  /**
   * Checks card fields in a fixed order and reports only the first failure to the view: any empty
   * field, then a non-numeric month or year, then a month outside 1 to 12, then a year before the
   * current one. For example, month "13" with year "2030" passes the parse step but stops at
   * monthImproper, while month "ab" stops earlier at properCardDetailsNotEntered. Card number and
   * CVV are only checked for emptiness.
   */
  private fun fieldValidation(cardNumber: String, cardMonth: String, cardYear: String, cardCVV: String, cardName: String): Boolean {
    if (cardNumber.isEmpty() || cardMonth.isEmpty() || cardYear.isEmpty() || cardCVV.isEmpty() || cardName.isEmpty()) {
      view.mandatoryDetailsEmpty()
      return false
    }

    // Parsing both values here means the later toInt calls cannot throw; values too large for Int
    // also land in the catch.
    try {
      "$cardMonth".toInt()
      "$cardYear".toInt()
    } catch (e: NumberFormatException) {
      view.properCardDetailsNotEntered()
      return false
    }

    if ("$cardMonth".toInt() in 1..12) {
    } else {
      view.monthImproper()
      return false
    }

    // Only the year is compared, so any month of the current year passes.
    if ("$cardYear".toInt() < getYear(Calendar.getInstance().time).toInt()) {
      view.yearImproper()
      return false
    }

    return true
  }

  /**
   * Validates the card, then sends one multipart form that both books the slot and pays for it.
   * The start and end times are derived from appointDateTime and appointSlot by the date helpers,
   * and the slot is also sent as the duration. Nothing is sent when offline or when validation
   * fails; in the second case fieldValidation has already told the view why.
   */
  fun bookAppointment(appointGp: String,
                      appointDateTime: String,
                      appointSlot: String,
                      pickedFile: File?,
                      appointReason: String,
                      addressId: Int,
                      discountCode: String?,
                      cardName: String,
                      cardNumber: String,
                      cardMonth: String,
                      cardYear: String,
                      cardCVV: String) {
    if (!view.getContext()!!.isInternetAvailable()) {
      view.internetNotAvailable()
      return
    }

    if (fieldValidation(cardNumber, cardMonth, cardYear, cardCVV, cardName)) {
      view.showLoadingIndicator(true)

      val showtimeDateFormat = dateTimeGMT(appointDateTime)
      val showtimeEndDateFormat = appointEndDateTime(appointDateTime, appointSlot)

      val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)
      // The file part is attached only when a file is given and exists on disk, so a missing file
      // just books without an attachment.
      if (pickedFile != null && pickedFile.exists()) {
        formBody.addFormDataPart("appointment_files[0][file]", "profilePic", RequestBody.create("image/png".toMediaTypeOrNull(), pickedFile))
      }

      formBody.addFormDataPart(appointment_comments, appointReason)

      formBody.addFormDataPart(appointment_start_time, showtimeDateFormat)
      formBody.addFormDataPart(appointment_end_time, showtimeEndDateFormat)
      formBody.addFormDataPart(duration, appointSlot)

      // The preference text is mapped to the values the form expects; unrecognised text is sent as
      // an empty value.
      formBody.addFormDataPart(appointment_doc_preference, getConvertedGp("$appointGp"))


      formBody.addFormDataPart(card_cardHolderName, cardName)
      formBody.addFormDataPart(card_cardNumber, cardNumber)
      // Month and year are joined as typed, so month "07" and year "2030" give "072030".
      formBody.addFormDataPart(card_expiryDate, "$cardMonth$cardYear")
      formBody.addFormDataPart(card_securityCode, cardCVV)
      formBody.addFormDataPart(billing_address_id, addressId.toString())
      // A null discount code leaves the field out entirely rather than sending it empty.
      if (discountCode != null)
        formBody.addFormDataPart(discount_code, discountCode)

      api.bookAppointment(userHolder.token!!, formBody.build())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = {
              it.printStackTrace()
              if (view.getContext() != null) {
                // The indicator is touched only while the view still reports a context. An
                // UnknownHostException is reported as lost connectivity and every other error as a
                // server fault.
                view.showLoadingIndicator(false)
                if (it is UnknownHostException)
                  view.internetNotAvailable()
                else
                  view.internalServer()
              }
            },
            onNext = {
              view.showLoadingIndicator(false)

              when (it.status) {
                // Analytics are recorded before the data is parsed and handed to the view.
                200 -> {
                  view.captureAnalyticsForAppointment(appointReason.isNotEmpty(), appointSlot, appointGp)
                  val appointmentResponse = Gson().fromJson(it.data, AppointmentResponse::class.java)
                  view.handleAppointmentConfirmed(appointmentResponse.appointment)
                }

                // The listed failure codes show the server message; any status not listed only
                // hides the indicator.
                403, 404, 904, 500, 702, 703, 707, 706, 701, 704, 709, 710 -> view.displayMessage("${it.message}")
              }
            }
        ).addTo(disposables)
    }
  }

  /**
   * Matching ignores case, so "Male GP" becomes "male"; any other text becomes an empty string.
   */
  private fun getConvertedGp(gpText: String): String {
    return when (gpText.toLowerCase()) {
      "no preference" -> "no_preference"
      "male gp" -> "male"
      "female gp" -> "female"
      else -> ""
    }
  }

  /**
   * Clearing first cancels pending requests, then dispose marks the container finished; call it
   * when the view goes away.
   */
  fun safeDispose() {
    disposables.clear()
    disposables.dispose()
  }

  /**
   * Sends the card details without running fieldValidation and without showing the indicator
   * first; the reply hides it in every branch.
   */
  fun saveCard(cardName: String, cardNumber: String, cardMonth: String, cardYear: String, cardCVV: String) {
    if (!view.getContext()!!.isInternetAvailable()) {
      view.internetNotAvailable()
      return
    }

    val formBody = MultipartBody.Builder()
    formBody.addFormDataPart(card_cardHolderName, cardName)
    formBody.addFormDataPart(card_cardNumber, cardNumber)
    formBody.addFormDataPart(card_expiryDate, "$cardMonth$cardYear")
    formBody.addFormDataPart(card_securityCode, cardCVV)

    api.savePaymentCard(userHolder.token!!, formBody.build())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = {
              it.printStackTrace()
              if (view.getContext() != null) {
                view.showLoadingIndicator(false)
                if (it is UnknownHostException)
                  view.internetNotAvailable()
                else
                  view.internalServer()
              }
            },
            onNext = {
              when (it.status) {
                500 -> {
                  view.showLoadingIndicator(false)
                  view.displayMessage("${it.message}")
                }
                // Both 900 and 200 count as a saved card, whose data is parsed into a PaymentCard.
                900, 200 -> {
                  view.showLoadingIndicator(false)
                  val paymentCard = Gson().fromJson<PaymentCard>(it.data, PaymentCard::class.java)
                  view.successCardSaved(paymentCard)
                }

                // Any other status hides the indicator and shows the message.
                else -> {
                  view.showLoadingIndicator(false)
                  view.displayMessage("${it.message}")
                }
              }
            }
        ).addTo(disposables)
  }

  /**
   * Builds a nested JSON body. The Stripe token and auto-renew flag go under the subscription key,
   * and the billing address id goes under the billing address key, sent as a string such as "12".
   * The planId travels separately to the endpoint.
   */
  fun confirmSubscription(planId: Int, stripeToken: String, billingAddressId: Int, isAutoRenew: Boolean) {
    if (!view.getContext()!!.isInternetAvailable()) {
      view.internetNotAvailable()
      return
    }

    val jsonObjSubscription = JsonObject()
    jsonObjSubscription.addProperty(keyStripeToken_, "$stripeToken")
    // Round-tripping through a string yields the same boolean, so true is sent as JSON true.
    jsonObjSubscription.addProperty(keyAutoRenew, "$isAutoRenew".toBoolean())
    val jsonObjFinal = JsonObject()
    jsonObjFinal.add(keySubscription, jsonObjSubscription)

    val billingAddressJsonObj = JsonObject()
    billingAddressJsonObj.addProperty(keyId, billingAddressId.toString())
    jsonObjFinal.add(keyBillingAddress, billingAddressJsonObj)

    api.confirmSubscription(userHolder.token!!, planId, jsonObjFinal)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = {
              if (view.getContext() != null) {
                view.showLoadingIndicator(false)
                if (it is UnknownHostException)
                  view.internetNotAvailable()
                else
                  view.internalServer()
              }
            },
            onNext = {
              view.showLoadingIndicator(false)

              when (it.status) {
                // These codes show the server message, 200 reports success, and any other status
                // only hides the indicator.
                714, 713, 500, 403, 404 -> view.displayMessage("${it.message}")
                200 -> view.subscriptionSuccess()
              }
            }
        ).addTo(disposables)
  }


  /**
   * Loads the user's primary address and passes it to the view when one is present.
   */
  fun fetchUserPrimaryAddress() {
    if (!view.getContext().isInternetAvailable()) {
      view.internetNotAvailable()
      return
    }

    api.fetchUserPrimaryAddress(userHolder.token!!)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeBy(
        onError = {
          it.printStackTrace()
          if (view.getContext() != null) {
            view.showLoadingIndicator(false)
            if (it is UnknownHostException)
              view.internetNotAvailable()
            else
              view.internalServer()
          }
        },
        onNext = {
          view.showLoadingIndicator(false)

          when (it.status) {
            200 -> { //success
              val tempResponse = "${it.data}"
              // An empty JSON array means no stored address, so no callback runs and the screen
              // keeps its current state.
              if (tempResponse != "[]") {
                val userPrimaryAddress = Gson().fromJson<UserPrimaryAddress>(it.data, object : TypeToken<UserPrimaryAddress>() {}.type)
                view.onPrimaryAddressFetch(userPrimaryAddress)
              }
            }

            else -> view.displayMessage(it.message ?: "")
          }
        }
      ).addTo(disposables)
  }

  /**
   * Callbacks the screen implements. The presenter calls them on the main thread from reply
   * handlers, and the error handlers take a null getContext to mean the screen is gone.
   */
  interface View {
    fun getContext(): Context?
    fun showLoadingIndicator(isShow: Boolean)
    fun mandatoryDetailsEmpty()
    fun properCardDetailsNotEntered()
    fun yearImproper()
    fun monthImproper()
    fun invalidCard()
    fun internetNotAvailable()
    fun internalServer()
    fun displayMessage(message: String)
    fun handleAppointmentConfirmed(appointment: Appointment)
    fun successCardSaved(paymentCard: PaymentCard)
    fun successOfStripeToken(stripeToken: String)
    fun subscriptionSuccess()
    fun captureAnalyticsForAppointment(reasonNotEmpty: Boolean, appointSlot: String, appointGp: String)
    fun onPrimaryAddressFetch(userPrimaryAddress: UserPrimaryAddress)
    fun cardTokenGenerateError()
  }
}
