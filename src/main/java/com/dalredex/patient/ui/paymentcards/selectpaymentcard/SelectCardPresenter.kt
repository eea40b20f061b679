/*
 * Drives a payment-card screen: it loads, defaults and deletes the user's saved cards, and uses a
 * chosen card to book sessions and GP appointments, pay for booked appointments, confirm
 * subscriptions and pay call-summary orders. Every request method follows the same path: it checks
 * connectivity through the view's context, shows the loading indicator and calls AppEndPoint with
 * the stored user token. It then observes the result on the Android main thread and maps the
 * response status code to View callbacks. The view, the injected UserHolder and the
 * CompositeDisposable are shared by all methods. injectView must run before any request, and
 * safeDispose when the screen goes away.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.dateTimeUTCFormat
import com.dalredex.patient.commons.extensions.getMimeType
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.AppointmentResponse
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.call.model.CallOrderData
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import java.util.ArrayList
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Built by dependency injection with the endpoint, while userHolder is field-injected afterwards,
 * so no request can run until both injection and injectView have happened.
 */
class SelectCardPresenter @Inject constructor(private val api: AppEndPoint) {

    //views
    private lateinit var cardView: SelectCardPresenter.View // this is needed to customize/ change view

    //inject view at init it will give you access to all view components
    fun injectView(view: View) {
        // Must be called before any request method: cardView is lateinit, so reading it earlier
        // throws UninitializedPropertyAccessException.
        cardView = view
    }

    //digital injector to resolve parameters
    @Inject
    lateinit var userHolder: UserHolder

    //rx java
    val disposables = CompositeDisposable()

    //helper methods
    fun getSavedPaymentCards(isPrivateOrder: Boolean = false, corporateID: Int? = null) {
        // The !! makes this throw if the view has no context at the moment. makeCardAsPrimary and
        // deleteSavedCard instead skip the connectivity check in that case.
        if (!cardView.getContext()!!.isInternetAvailable()) {
            cardView.internetNotAvailable()
            return
        }
        // Turned off again first thing in onNext whatever the status, and in onError only while
        // the view still has a context.
        cardView.showLoadingIndicator(true)

        // The token is read with !!, so calling this with no stored token throws before any
        // request is made. Only the delivery thread is chosen here.
        val responseObservable = api.getSavedCards(
            userHolder.token!!,
            corporateID
        )
            .observeOn(AndroidSchedulers.mainThread())

        // Subscribed immediately. The returned Disposable is kept in disposables so safeDispose
        // can cancel it. After the status is handled, whatever it was, a private order whose
        // verifiedUser.status is "unverified" also gets the unverified alert.
        val disposable = responseObservable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (cardView.getContext() != null) {
                    // onError touches the view only while it still has a context, so an error
                    // arriving after the screen lost its context is ignored.
                    cardView.showLoadingIndicator(false)
                    // UnknownHostException, thrown when the host name cannot be resolved, is
                    // reported as no internet. Any other error is reported as a server failure.
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }

                }
            },
            onNext = {
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    // For example, a 200 carrying 3 cards hides the not-found message and shows
                    // the 3 cards. A 200 with an empty list shows the not-found message instead.
                    200 -> {

                        cardView.showCardView()
                        cardView.showAppointmentPrice()

                        if (it.data.size > 0) {
                            cardView.showCardsNotFoundError(false)
                            cardView.populateCards(it.data)
                        } else {
                            cardView.showCardsNotFoundError(true)
                        }
                    }

                    // 404 is shown like an empty list, with the server's message added.
                    404 -> {
                        cardView.showCardView()
                        cardView.showAppointmentPrice()
                        cardView.showCardsNotFoundError(true)
                        cardView.displayMessage(it.message)
                    }

                    // 500 shows the card view and the message but leaves the price and the
                    // not-found state as they were. Any status not listed here only hides the
                    // loading indicator.
                    500 -> {
                        //handle error here
                        cardView.showCardView()
                        cardView.displayMessage(it.message)
                    }
                }

                if (isPrivateOrder && it.verifiedUser.status == "unverified")
                    cardView.showUnverifiedAlert()
            }
        )

        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }

    /**
     * Asks the server to make cardId the default. The card list in the response is shown as in
     * getSavedPaymentCards, but without the price and with no message on 404.
     */
    fun makeCardAsPrimary(cardId: String) {

        // When the view has no context, the connectivity check is skipped and the request still
        // goes out.
        if (cardView.getContext() != null) {
            if (!cardView.getContext()!!.isInternetAvailable()) {
                cardView.internetNotAvailable()
                return
            }
        }

        cardView.showLoadingIndicator(true)

        val responseObservable = api.makeCardAsDefault(
            userHolder.token!!,
            cardId
        )
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = responseObservable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (cardView.getContext() != null) {
                    cardView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }
                }
            },
            onNext = {
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    // Same handling as getSavedPaymentCards for 200, minus the price: an empty
                    // list shows the not-found message.
                    200 -> {
                        cardView.showCardView()
                        if (it.data.size > 0) {
                            cardView.showCardsNotFoundError(false)
                            cardView.populateCards(it.data)
                        } else {
                            cardView.showCardsNotFoundError(true)
                        }
                    }

                    // 404 only shows the not-found state, with no server message.
                    404 -> {
                        cardView.showCardView()
                        cardView.showCardsNotFoundError(true)
                    }

                    500 -> {
                        //handle error here
                        cardView.showCardView()
                        cardView.displayMessage(it.message)
                    }
                }
            }
        )

        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }

    /**
     * Deletes one saved card. No card list is read from this response, so on success the view is
     * only told through successCardDeleted.
     */
    fun deleteSavedCard(cardId: String) {

        if (cardView.getContext() != null) {
            if (!cardView.getContext()!!.isInternetAvailable()) {
                cardView.internetNotAvailable()
                return
            }
        }

        cardView.showLoadingIndicator(true)

        val responseObservable = api.deleteSavedCard(
            userHolder.token!!,
            cardId
        )
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = responseObservable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (cardView.getContext() != null) {
                    cardView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }
                }
            },
            onNext = {
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    200 -> {
                        // Analytics is captured before the success callback, and only for status
                        // 200.
                        cardView.captureAnalyticsForDeletePaymentCard()
                        cardView.successCardDeleted()
                    }

                    // These five codes show the server's message and report no deletion. Any code
                    // not listed only hides the indicator.
                    500,
                    801,
                    403,
                    404,
                    903 -> {
                        cardView.displayMessage(it.message)
                    }
                    // 904 means the card was already deleted, so it counts as success: a local
                    // message is shown and successCardDeleted still fires. Both calls happen only
                    // while the view has a context, since the message string is read through it.
                    904 -> {
                        cardView.getContext()?.let { it1 ->
                            cardView.displayMessage(
                                it1.string_(R.string.error_card_already_deleted)
                            )
                            cardView.successCardDeleted()
                        }
                    }
                }
            }
        )

        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }

    /**
     * Books a session by posting a multipart form built from sessionData, plus cardId when given.
     * A null cardId just leaves out the cardIdentifier part.
     */
    fun bookSession(cardId: String?, sessionData: BookAppointment) {
        if (!cardView.getContext()!!.isInternetAvailable()) {
            cardView.internetNotAvailable()
            return
        }

        cardView.showLoadingIndicator(true)

        // file stays null when pickedFilePath is empty, so no attachment part is added.
        var file: File? = null
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)

        if (sessionData.pickedFilePath != "")
            file = File(sessionData.pickedFilePath)

        // A path whose file does not exist is skipped and the booking still goes ahead without an
        // attachment.
        if (file != null && file.exists()) {
            // getMimeType's result is compared against extension-style strings. When none matches,
            // type keeps its initial value and the file is still attached.
            var type = ""
            when {
                file.getMimeType() == ".doc" -> type =
                    "application/msword"
                file.getMimeType() == ".docx" -> type =
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                file.getMimeType() == ".pdf" -> type =
                    "application/pdf"
                file.getMimeType() == ".rtf" -> type =
                    "application/rtf"
                file.getMimeType() == ".xls" -> type =
                    "application/vnd.ms-excel"
                file.getMimeType() == ".xlsx" -> type =
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                file.getMimeType() == ".zip" -> type =
                    "application/zip"
                file.getMimeType() == ".rar" -> type =
                    "application/x-rar-compressed"
                file.getMimeType() == ".ppt" -> type =
                    "application/vnd.ms-powerpoint"
                file.getMimeType() == ".jpeg" -> type =
                    "image/jpeg"
                file.getMimeType() == ".jpg" -> type =
                    "image/jpg"
                file.getMimeType() == ".png" -> type =
                    "image/png"
            }
            // The part name appointment_file[file] and the filename profilePic stay the same
            // whatever the picked file is called.
            multipartBody.addFormDataPart(
                "appointment_file[file]",
                "profilePic",
                RequestBody.create(
                    type.toMediaTypeOrNull(),
                    file
                )
            )
        }
        // The comments, start time, type and doctor id parts are always added. The optional parts
        // below are appended only when their source value is present.
        multipartBody.addFormDataPart(ApiKeys.appointment_comments, sessionData.appointmentReason)

        // appointmentDateTime is passed through dateTimeUTCFormat and sent as the start time.
        val parseStartTime = sessionData.appointmentDateTime.dateTimeUTCFormat()

        // This reads userHolder.bookAppointmentData, not sessionData. Only bookings that are not
        // offline send the geo-access and record-sharing consent fields, and both are always sent
        // as the string true.
        if (!userHolder.bookAppointmentData.offlineAppointment) {
            multipartBody.addFormDataPart(
                ApiKeys.session_allow_geo_access,
                true.toString()
            )

            multipartBody.addFormDataPart(
                ApiKeys.session_consent_for_share_record_with_my_nhs_gp,
                true.toString()
            )
        }

        multipartBody.addFormDataPart(ApiKeys.appointment_start_time, parseStartTime)
        multipartBody.addFormDataPart(ApiKeys.appointment_type, sessionData.appointmentType)
        multipartBody.addFormDataPart(ApiKeys.doctor_id, sessionData.therapistId.toString())

        // An empty slot string leaves out the duration part instead of sending it empty.
        if (sessionData.appointmentSlot.isNotEmpty())
            multipartBody.addFormDataPart(ApiKeys.appointment_duration, sessionData.appointmentSlot)

        if (cardId != null)
            multipartBody.addFormDataPart("cardIdentifier", cardId)

        multipartBody.addFormDataPart("organization_id", sessionData.corporateId.toString())

        // For a recurring booking, recurringType and recurringSessionCount must be non-null, or
        // the !! below throws before the request is sent.
        if (sessionData.isRecurring) {
            //recurring
            multipartBody.addFormDataPart(
                "is_recurring",
                sessionData.isRecurring.toString()
            )

            multipartBody.addFormDataPart("recurring[type]", sessionData.recurringType!!)
            multipartBody.addFormDataPart(
                "recurring[appointment_count]",
                sessionData.recurringSessionCount!!
            )


            // Only weekly and monthly add a day field. Weekly needs recurringWeekDays and monthly
            // needs recurringMonthDate to be non-null. Any other type adds neither field.
            when {
                sessionData.recurringType == "weekly" -> {
                    multipartBody.addFormDataPart(
                        "recurring[day_of_week]",
                        sessionData.recurringWeekDays!!
                    )
                }
                sessionData.recurringType == "monthly" -> {
                    multipartBody.addFormDataPart(
                        "recurring[day_of_month]",
                        sessionData.recurringMonthDate!!
                    )
                }
            }
        }

        // Discount and membership codes are left out only when null. An empty string is still sent
        // as a part.
        if (sessionData.discountCode != null) {
            multipartBody.addFormDataPart(
                ApiKeys.discount_code,
                sessionData.discountCode!!
            )
        }

        if (sessionData.memberShipCode != null) {
            multipartBody.addFormDataPart(
                ApiKeys.member_code,
                sessionData.memberShipCode!!
            )
        }

        // The form is built here, with its parts in the order they were added above.
        val responseObservable = api.bookPriorySession(
            userHolder.token!!,
            multipartBody.build()
        )
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = responseObservable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (cardView.getContext() != null) {
                    cardView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }
                }
            },
            onNext = {
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    // 200 means the session is booked. Any status other than 200 or 308 shows the
                    // server message.
                    200 -> {
                        cardView.successSessionBooked()
                    }
                    308 -> {
                        // A 308 with null or JSON-null data does nothing. Present data must be an
                        // object holding a url string, since asJsonObject and getString throw
                        // otherwise.
                        if (it.data != null && !it.data!!.isJsonNull) {
                            // The Gson element is turned into text and parsed again with org.json
                            // just to read url. url is passed to open3dswebview, whose default
                            // body does nothing unless the view overrides it.
                            val jsonObject = JSONObject("${it.data?.asJsonObject}")
                            cardView.open3dswebview(jsonObject.getString("url"))
                        }
                    }
                    else -> {
                        //handle error here
                        cardView.displayMessage(it.message)
                    }
                }
            }
        )

        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }

    /**
     * Books the GP appointment confirmed on ConfirmAppointmentActivity with a saved card (none when
     * the price is covered), as NewSignUpPaymentPresenter.bookAppointment does with a new card.
     */
    fun bookAppointment(cardId: String?, appointGp: String, appointDateTime: String, appointSlot: String,
                        pickedFile: File?, appointReason: String, discountCode: String?) {
        if (!cardView.getContext()!!.isInternetAvailable()) {
            cardView.internetNotAvailable()
            return
        }

        cardView.showLoadingIndicator(true)
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Unlike bookSession, the attachment goes under appointment_files[0][file] and is always
        // labelled image/png, whatever the file is.
        if (pickedFile != null && pickedFile.exists()) {
            multipartBody.addFormDataPart("appointment_files[0][file]", "profilePic", RequestBody.create("image/png".toMediaTypeOrNull(), pickedFile))
        }
        multipartBody.addFormDataPart(ApiKeys.appointment_comments, appointReason)
        multipartBody.addFormDataPart(ApiKeys.appointment_start_time, appointDateTime)
        // The slot is always sent here, even when empty, and under ApiKeys.duration rather than
        // appointment_duration.
        multipartBody.addFormDataPart(ApiKeys.duration, appointSlot)
        // The GP label goes through getConvertedGp, so an unrecognised label still sends this
        // part, carrying that function's fallback value.
        multipartBody.addFormDataPart(ApiKeys.appointment_doc_preference, getConvertedGp(appointGp))
        if (cardId != null)
            multipartBody.addFormDataPart(ApiKeys.card_cardIdentifier, cardId)
        if (discountCode != null)
            multipartBody.addFormDataPart(ApiKeys.discount_code, discountCode)

        // Built, sent and subscribed in one chain, with the same error handling as the other
        // methods.
        val disposable = api.bookAppointment(userHolder.token!!, multipartBody.build())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (cardView.getContext() != null) {
                        cardView.showLoadingIndicator(false)
                        if (it is UnknownHostException) cardView.internetNotAvailable() else cardView.internalServer()
                    }
                },
                onNext = {
                    cardView.showLoadingIndicator(false)
                    when (it.status) {
                        200 -> {
                            // Analytics gets the raw GP label, not the converted one, together
                            // with whether a reason was typed.
                            cardView.captureAnalyticsForAppointment(appointReason.isNotEmpty(), appointSlot, appointGp)
                            // On 200, data is parsed with Gson into AppointmentResponse and only
                            // its appointment is handed to the view.
                            cardView.handleAppointmentConfirmed(Gson().fromJson(it.data, AppointmentResponse::class.java).appointment)
                        }
                        // 701 opens the payment-failed screen. Every other status shows the
                        // server's message.
                        701 -> cardView.showPaymentFailedScreen()
                        else -> cardView.displayMessage(it.message)
                    }
                }
            )
        disposables.add(disposable)
    }

    /**
     * Pays for an already booked appointment with a saved card. appointmentId is passed to the
     * endpoint separately from the JSON body.
     */
    fun payBookedAppointment(appointmentId: String, cardId: String) {
        if (!cardView.getContext()!!.isInternetAvailable()) {
            cardView.internetNotAvailable()
            return
        }

        cardView.showLoadingIndicator(true)
        //create data model
        val dataModel = JsonObject().apply {
            // The body has the shape {keyCard: {keyCardIdentifier: cardId}}, with the key names
            // taken from ApiKeys.
            add(ApiKeys.keyCard, JsonObject().apply {
                addProperty(ApiKeys.keyCardIdentifier, cardId)
            })
        }

        val responseObservable = api.paymentBookedAppointment(
            userHolder.token!!,
            appointmentId,
            dataModel
        )
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = responseObservable.subscribeBy(
            onError = {
                if (cardView.getContext() != null) {
                    cardView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }
                }
            },
            onNext = {
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    // 200 completes the payment and the four listed codes show the server's
                    // message. Any other status only hides the indicator.
                    200 -> {
                        cardView.handlePaymentCompleted()
                    }

                    500,
                    701,
                    403,
                    404 -> {
                        cardView.displayMessage(it.message)
                    }
                }
            }
        )

        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }

    /**
     * Confirms a subscription plan paid with a saved card. planId is passed alongside a body
     * shaped {keySubscription: {keyStripeCardId: cardId, keyAutoRenew: isAutoRenew}}, where
     * isAutoRenew is written as a JSON boolean.
     */
    fun confirmSubscription(planId: Int, cardId: String, isAutoRenew: Boolean) {
        if (!cardView.getContext()!!.isInternetAvailable()) {
            cardView.internetNotAvailable()
            return
        }

        cardView.showLoadingIndicator(true)
        //create data model
        val dataModel = JsonObject().apply {
            add(ApiKeys.keySubscription, JsonObject().apply {
                addProperty(ApiKeys.keyStripeCardId, cardId)
                addProperty(ApiKeys.keyAutoRenew, isAutoRenew)
            })
        }

        val responseObservable = api.confirmSubscription(
            userHolder.token!!,
            planId,
            dataModel
        )
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = responseObservable.subscribeBy(
            onError = {
                if (cardView.getContext() != null) {
                    cardView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }
                }
            },
            onNext = {
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    200 -> {
                        cardView.handlePaymentCompleted()
                    }

                    500,
                    716,
                    403,
                    404,
                    713,
                    714 -> {
                        // Shown for the six listed codes. Other statuses only hide the indicator.
                        cardView.displayMessage(it.message)
                    }
                }
            }
        )

        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }


    /**
     * Pays for a call's items, with an optional discount code. The body comes from
     * createDataModel, and on 200 several analytics events fire before handlePaymentCompleted.
     */
    fun payCallSummaryAmount(orderData: CallOrderData, discountCode: String? = null) {
        if (!cardView.getContext()!!.isInternetAvailable()) {
            cardView.internetNotAvailable()
            return
        }

        cardView.showLoadingIndicator(true)

        val responseObservable = api.paymentCallSummary(
            userHolder.token!!,
            createDataModel(
                orderData,
                discountCode
            )
        )
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = responseObservable.subscribeBy(
            onError = {
                if (cardView.getContext() != null) {
                    cardView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        //handle no internet here
                        cardView.internetNotAvailable()
                    } else {
                        //handle internal server error here
                        cardView.internalServer()
                    }
                }
            },
            onNext = { it ->
                cardView.showLoadingIndicator(false)
                //handle success here
                when (it.status) {
                    200 -> {
                        // This check and the next both test that order items exist, so with no
                        // items neither the medication nor the prescription analytics fire.
                        if (orderData.orderItems.isNotEmpty())
                            cardView.captureAnalyticsForPrivateMedicationOrder(
                                false, false, orderData.deliveryType, true
                            )
                        if (orderData.orderItems.size != 0)
                            cardView.captureAnalyticsForPrivatePrescriptionOrder(orderData.orderItems)

                        // When downloads is null, each of the three flags counts as false.
                        val sickNote = orderData.downloads?.sickNote ?: false
                        val prescription = orderData.downloads?.prescription ?: false
                        val referral = orderData.downloads?.referralNote ?: false
                        cardView.captureAnalyticsForCallSummary(sickNote, prescription, referral)

                        // All drugs count as bought when the two lists are the same size: 3
                        // prescribed and 3 ordered gives true, while 3 and 1 gives false. Only the
                        // counts are compared, not the drug ids.
                        if (orderData.prescription.isNotEmpty() && orderData.orderItems.isNotEmpty())
                            cardView.captureAnalyticsForCallSummaryAllDrugs(orderData.prescription.size == orderData.orderItems.size)

                        cardView.handlePaymentCompleted()
                    }

                    404,
                    422,
                    500 -> {
                        cardView.displayMessage(it.message)
                    }

                    // 701 opens the payment-failed screen instead of showing a message. Statuses
                    // not listed only hide the indicator.
                    701 -> {
                        cardView.showPaymentFailedScreen()
                    }
                }
            }
        )
        //attach dispose able object with composite disposable for leak free work
        disposables.add(disposable)
    }

    /**
     * Builds the call-summary payment body. The downloads, appointment id, card and prescription
     * array are always present. The order items and order object appear only when orderItems is
     * non-empty, and the discount code only when given.
     */
    private fun createDataModel(
        orderData: CallOrderData,
        discountCode: String? = null
    ): JsonObject {
        val dataModel = JsonObject()

        //sub object of downloads
        val downloads = JsonObject().apply {
            // If orderData.downloads is null, each flag is added as JSON null, since Gson's
            // addProperty stores a null value as JsonNull.
            addProperty(ApiKeys.keySickNote, orderData.downloads?.sickNote)
            addProperty(ApiKeys.keyPrescription, orderData.downloads?.prescription)
            addProperty(ApiKeys.keyReferralNote, orderData.downloads?.referralNote)
        }

        dataModel.add(ApiKeys.keyDownloads, downloads)

        //sub object of appointment id
        dataModel.addProperty(ApiKeys.keyAppointmentId, orderData.appointmentId)

        //sub object of card
        dataModel.add(ApiKeys.keyCard, JsonObject().apply {
            addProperty(ApiKeys.keyCardIdentifier, orderData.cardId)
        })

        //prescription array
        val prescriptionArray = JsonArray()
        // An empty prescription list still sends an empty array under prescription. For two drugs,
        // the array holds two objects in list order, each with a drug id and an isPurchased flag.
        if (orderData.prescription.isNotEmpty()) {
            repeat(orderData.prescription.size) {
                val drugObject = JsonObject()
                drugObject.addProperty(ApiKeys.keyDrugId, orderData.prescription[it].drugId)
                drugObject.addProperty(ApiKeys.keyIsPurchased, orderData.prescription[it].isPurchased)

                prescriptionArray.add(drugObject)
            }
        }

        dataModel.add("prescription", prescriptionArray)

        //if ordered drugs
        if (orderData.orderItems.isNotEmpty()) {
            val orderArray = JsonArray()
            // Each item becomes an object of drug id, quantity and price. For example, two items
            // give an array of two objects in list order.
            repeat(orderData.orderItems.size) {
                val orderObject = JsonObject()
                orderObject.addProperty(ApiKeys.keyDrugId, orderData.orderItems[it].drugId)
                orderObject.addProperty(ApiKeys.keyQuantity, orderData.orderItems[it].quantity)
                orderObject.addProperty(ApiKeys.keyPrice, orderData.orderItems[it].price)

                orderArray.add(orderObject)
            }

            dataModel.add(ApiKeys.keyOrderItems, orderArray)

            //order object
            dataModel.add(ApiKeys.keyOrder, JsonObject().apply {
                addProperty(ApiKeys.keyAmount, orderData.order?.amount)
                addProperty(ApiKeys.keyShippingCharge, orderData.order?.shippingCharge)
                addProperty(ApiKeys.keyShippableType, orderData.deliveryType)
            })
        }

        if (discountCode != null)
            dataModel.addProperty(ApiKeys.keyDiscountCode, discountCode)

        return dataModel
    }

    private fun getConvertedGp(appointGp: String): String {
        // The match ignores case: "Male GP" lowers to "male gp" and becomes "male", and "No
        // Preference" becomes "no_preference". Any other text falls through to the else value.
        return when (appointGp.toLowerCase()) {
            "male gp" -> "male"

            "female gp" -> "female"

            "no preference" -> "no_preference"

            else -> ""
        }
    }

    // interface to define capability of view, view can customize this
    interface View {
        //View interface should conform context
        fun getContext(): Context?

        //others
        fun open3dswebview(url: String) {}

        /**
         * Receives the card list only for a 200 response with at least one card.
         */
        fun populateCards(cardsObject: ArrayList<PaymentCard>)
        fun showAppointmentPrice()
        fun showCardView()
        /**
         * Passed true for an empty list or a 404, and false when cards are shown.
         */
        fun showCardsNotFoundError(isShow: Boolean)
        fun showUnverifiedAlert()

        //default views and their methods
        fun displayMessage(message: String?)

        /**
         * Called on success by payBookedAppointment, confirmSubscription and payCallSummaryAmount.
         */
        fun handlePaymentCompleted()
        fun handlePreviousPayment()
        /**
         * Receives the appointment parsed from a 200 bookAppointment response.
         */
        fun handleAppointmentConfirmed(appointment: Appointment)

        /**
         * internalServer covers any request error other than UnknownHostException.
         * internetNotAvailable covers that exception and a failed connectivity check.
         */
        fun internalServer()
        fun internetNotAvailable()
        /**
         * Each request turns this on before subscribing and off on every response. On errors it is
         * turned off only while a context exists.
         */
        fun showLoadingIndicator(isShow: Boolean)

        /**
         * Called for deleteSavedCard statuses 200 and 904.
         */
        fun successCardDeleted()
        fun successSessionBooked()

        fun captureAnalyticsForAppointment(
            reasonNotEmpty: Boolean,
            appointmentSlot: String,
            appointmentGp: String
        )

        fun captureAnalyticsForCallSummary(
            isSickNote: Boolean,
            isPrescription: Boolean,
            isReferralNote: Boolean
        )

        fun captureAnalyticsForCallSummaryAllDrugs(isBuyAllDrugs: Boolean)
        /**
         * Used for status 701 by bookAppointment and payCallSummaryAmount.
         */
        fun showPaymentFailedScreen()
        fun captureAnalyticsForDeletePaymentCard()
        fun captureAnalyticsForPrivateMedicationOrder(
            isFromMedicineSearch: Boolean,
            isFromCart: Boolean,
            deliveryType: String?,
            isFromCallSummary: Boolean
        )

        fun captureAnalyticsForPrivatePrescriptionOrder(
            orderItems: java.util.ArrayList<CallOrderItems>
        )

        fun captureAnalyticsForNominatedPharmacy(
            pharmacyName: String?,
            orderFrom: String
        )
    }

    /**
     * Call when the view is going away. clear cancels pending requests so their callbacks never
     * reach the view. dispose then makes the composite dispose anything added later at once, so a
     * request made after this call is cancelled as soon as its disposable is added.
     */
    fun safeDispose() {
        //just make sure nothing crash i before
        disposables.clear()
        //make sure disposal done safely
        disposables.dispose()
    }
}
