/*
 * Checks a card form and, if it passes, uploads the card as a multipart request and sends the
 * response to a view. The caller first passes the view to injectView, then calls savePaymentCard,
 * which sends the request only when fieldValidation returns true. The subscription is kept in
 * disposables, and the response status picks a single view callback on the main thread.
 * safeDispose ends the subscription when the view goes away.
 */
package com.dalredex.patient.ui.paymentcards.addpayment

import android.content.Context

import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getYear as getYearText
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException
import java.util.Calendar

import javax.inject.Inject

import okhttp3.MultipartBody

import org.json.JSONObject

class AddPaymentCardPresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder
    /**
     * injectView sets this field, and savePaymentCard and fieldValidation read it, so calling
     * either of them before injectView throws UninitializedPropertyAccessException.
     */
    private lateinit var cardView: View

    fun injectView(view: View) {
        this.cardView = view
    }

    /**
     * open3dswebview and invalidName have empty default bodies, so a view that does not override
     * them shows nothing for those outcomes.
     */
    interface View {
        fun internalServer()
        fun internetNotAvailable()
        fun cardTokenGenerateError()
        val context: Context?
        fun mandatoryDetailsEmpty()
        fun properCardDetailsNotEntered()
        fun monthImproper()
        fun yearImproper()
        fun invalidCard()
        fun successCardSaved()
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)
        fun displayEmpty(message: Int)
        fun open3dswebview(url: String) {}
        fun invalidName() {}
    }

    /**
     * Once safeDispose has disposed this container, anything added later is disposed at once, so
     * this presenter cannot send again.
     */
    val disposables: CompositeDisposable = CompositeDisposable()

    fun savePaymentCard(
        cardNumber: String,
        cardDetails: String,
        cardCVV: String,
        cardName: String,
        corporateSelected: Int,
        isCorporateCondition: Boolean
    ) {
        if (fieldValidation(
                cardNumber,
                cardDetails,
                cardCVV,
                cardName,
                corporateSelected,
                isCorporateCondition
            )
        ) {
            // fieldValidation has already required a slash, so list[1] exists. For example,
            // "08/27" gives month "08" and year "27", and any text after a second slash is
            // dropped.
            val list = cardDetails.split("/")
            val cardMonth = list[0]
            val cardYear = list[1]

            cardView.showLoadingIndicator(true)
            val multipartBody = MultipartBody.Builder()
            multipartBody.addFormDataPart(ApiKeys.card_cardHolderName, cardName)
            multipartBody.addFormDataPart(ApiKeys.card_cardNumber, cardNumber)
            // Month and year are joined with no separator, exactly as typed, so "08/27" becomes
            // "0827" but "8/27" becomes "827".
            multipartBody.addFormDataPart(ApiKeys.card_expiryDate, cardMonth + cardYear)
            multipartBody.addFormDataPart(ApiKeys.card_securityCode, cardCVV)
            multipartBody.addFormDataPart(ApiKeys.card_corporateId, "$corporateSelected")
            val requestBody = multipartBody.build()

            disposables.add(
                api.savePaymentCard(userHolder.token!!, requestBody).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (cardView.context != null) {
                                // This runs only while the view still has a context; without one
                                // the error is dropped and the loading indicator stays shown.
                                cardView.showLoadingIndicator(false)
                                // An UnknownHostException means the host name could not be
                                // resolved, and it is reported as no internet; every other error
                                // is reported as a server failure.
                                if (it is UnknownHostException) {
                                    cardView.internetNotAvailable()
                                } else {
                                    cardView.internalServer()
                                }
                            }
                        },
                        onNext = {
                            when (it.status) {
                                200 -> {
                                    cardView.showLoadingIndicator(false)
                                    cardView.successCardSaved()
                                }
                                // These codes and the else branch do the same thing: hide the
                                // loader and show the server's message.
                                500, 801, 903, 900, 403, 404 -> {
                                    cardView.showLoadingIndicator(false)
                                    cardView.displayMessage(it.message)
                                }
                                // A 308 response carries a data object whose "url" is passed to
                                // open3dswebview; if the data is null or JSON null, only the
                                // loader is hidden.
                                308->{
                                    cardView.showLoadingIndicator(false)
                                    if(it.data!=null && !it.data!!.isJsonNull) {
                                        val json = JSONObject(it.data!!.asJsonObject.toString())
                                        cardView.open3dswebview(json.getString("url"))
                                    }

                                }
                                else -> {
                                    cardView.showLoadingIndicator(false)
                                    cardView.displayMessage(it.message)
                                }
                            }
                        })
            )
        }
    }

    /**
     * The checks run in order and stop at the first failure, which is reported through one view
     * callback; true means the form may be sent.
     */
    private fun fieldValidation(
        cardNumber: String,
        cardDetails: String,
        cardCVV: String,
        cardName: String,
        corporate: Int,
        isCorporateCondition: Boolean
    ): Boolean {
        return when {
            cardNumber.isEmpty() || cardDetails.isEmpty() || cardCVV.isEmpty() || cardName.isEmpty() -> {
                cardView.mandatoryDetailsEmpty()
                false
            }
            !cardDetails.contains("/") -> {
                cardView.properCardDetailsNotEntered()
                false
            }
            else -> {
                val list = cardDetails.split("/")
                val cardMonth = list[0]
                val cardYear = list[1]
                // Both parts must parse as integers, so "ab/27" and "1/" (whose year is "") both
                // give false.
                val isNumeric = try {
                    Integer.parseInt(cardMonth)
                    Integer.parseInt(cardYear)
                    true
                } catch (e: NumberFormatException) {
                    false
                }

                when {
                    !isNumeric -> {
                        cardView.properCardDetailsNotEntered()
                        false
                    }
                    cardMonth.toInt() < 1 || cardMonth.toInt() > 12 -> {
                        cardView.monthImproper()
                        false
                    }
                    else -> {
                        val initialcardDate = Calendar.getInstance()

                        val finalCardYear = cardYear.toInt()
                        // The month is compared only when the year is the current year. If the
                        // year text is "2027", currentYear is 27.
                        val currentDate: String = getYearText(initialcardDate.time)
                        // compare against the last two digits of the current year
                        val currentYear =
                            Integer.parseInt(currentDate.substring(getYearText(initialcardDate.time).length - 2))

                        // The card year is compared with the two-digit current year. In 2025, "24"
                        // fails here and "26" passes, and a four-digit "2027" also passes because
                        // 2027 >= 25.
                        if (finalCardYear < currentYear) {
                            cardView.yearImproper()
                            false
                        }
                        else if (finalCardYear % 100 == currentYear &&
                            cardMonth.toInt() < initialcardDate.get(Calendar.MONTH) + 1) {
                            // Calendar.MONTH counts from 0, hence the +1. In March 2025, "02/25"
                            // fails here and "03/25" passes, and % 100 lets "2025" match as well.
                            cardView.monthImproper()
                            false
                        }
                        else if (isCorporateCondition && corporate == -1) {
                            // A corporate value of -1 means none was chosen; this check applies
                            // only when isCorporateCondition is true.
                            cardView.displayEmpty(R.string.text_select_corporate)
                            false
                        }
                        else if (cardName.length <= 2) {
                            // Names of one or two characters are rejected; with the default empty
                            // invalidName, the save simply stops without a message.
                            cardView.invalidName()
                            false
                        }
                        else {
                            true
                        }
                    }
                }
            }
        }
    }

    /**
     * clear ends the current request, and dispose then makes the container refuse any new work for
     * good.
     */
    fun safeDispose() {
        disposables.apply {
            clear()
            dispose()
        }
    }
}
