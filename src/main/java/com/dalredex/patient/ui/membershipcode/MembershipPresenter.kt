/*
 * Loads and adds membership codes through AppEndPoint and reports each outcome to a View, which it
 * holds after injectView. Each request checks connectivity first, shows the loading indicator,
 * sends the stored user token, and observes the result on the main thread. There, the response
 * status picks which View callback runs. All subscriptions go into one shared CompositeDisposable,
 * which the View also uses for its own subscriptions, until safeDispose ends it.
 */
package com.dalredex.patient.ui.membershipcode

import android.content.Context

import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.membershipcode.model.MembershipData
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException

import javax.inject.Inject

class MembershipPresenter @Inject constructor(private val api: AppEndPoint) {
    /**
     * Public so the View can add its click subscriptions. Once disposed, any disposable added
     * later is disposed at once.
     */
    val disposables = CompositeDisposable()

    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Set by injectView; both request methods read it, so calling them before injectView throws.
     */
    private lateinit var codeView: View

    interface View {
        fun getContext(): Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String?)
        fun showMembershipCardNotFoundError(isShow: Boolean)
        fun codeEmpty()
        fun populateCards(cardsObject: List<MembershipData>)
        fun displaySuccessMessage(message: String?)
    }

    fun injectView(view: View) {
        this.codeView = view
    }

    /**
     * Method is used to get membership cards
     *
     */
    fun getMembershipList(corpId: Int? = null) {
        // Check for internet
        val context = codeView.getContext()!!
        // The View must return a non-null context or the line above throws. When offline it
        // returns before the loader is shown, so no indicator is left visible.
        if (!(context.isInternetAvailable())) {
            codeView.internetNotAvailable()
            return

        }

        codeView.showLoadingIndicator(true)
        // A missing token throws here, after the loader is already visible.
        val token = userHolder.token!!

        // corpId is passed on as given; the activity calls this without it, so null is sent.
        val disposable = api.getMembershipList(token, corpId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onNext = { response ->
                codeView.showLoadingIndicator(false)

                when (response.status) {
                    // Example: 200 with three items hides the empty state and fills the list; 200
                    // with an empty list is handled like 404. Any status other than 200, 404 or
                    // 500 only hides the loader.
                    200 -> {
                        if (response.data.isNotEmpty()) {
                            codeView.showMembershipCardNotFoundError(false)
                            codeView.populateCards(response.data)
                        } else {
                            codeView.showMembershipCardNotFoundError(true)
                        }
                    }
                    404 -> {
                        codeView.showMembershipCardNotFoundError(true)
                    }
                    500 -> {
                        // Shows the generic server-error snackbar, then passes the server's
                        // message, which the activity ignores when null.
                        codeView.internalServer()
                        codeView.displayMessage(response.message)

                    }
                }

            },
            onError = {
                it.printStackTrace()
                if (codeView.getContext() != null) {

                    // Failures are handled only while the View still returns a context. An
                    // UnknownHostException is reported as offline, and any other error as a server
                    // error.
                    codeView.showLoadingIndicator(false)

                    when (it) {
                        is UnknownHostException -> codeView.internetNotAvailable()
                        else -> codeView.internalServer()
                    }
                }

            }
        )
        disposables.add(disposable)
    }

    fun addMembership(subscribe_code: String) {
        // subscrptionCodeEmpty returns true only for a non-empty code, so an empty string reports
        // codeEmpty and sends nothing.
        if (subscrptionCodeEmpty(subscribe_code)) {
            // Check for internet
            val context = codeView.getContext()!!
            if (!(context.isInternetAvailable())) {
                codeView.internetNotAvailable()
                return

            }
            val body = JsonObject()
            // The body is a JSON object with one property, named by ApiKeys.subscribe_code,
            // holding the entered code.
            body.addProperty(ApiKeys.subscribe_code, subscribe_code)
            codeView.showLoadingIndicator(true)
            val token = userHolder.token!!

            val disposable = api.addMembershipCode(token, body).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = { response ->
                        codeView.showLoadingIndicator(false)
                        if (response.status != 200) {
                            // Only status 200 counts as success; every other status sends the
                            // server message to displayMessage.
                            codeView.displayMessage(response.message)
                        } else {
                            codeView.displaySuccessMessage(response.message)
                        }
                    },
                    onError = {
                        it.printStackTrace()
                        if (codeView.getContext() != null) {

                            codeView.showLoadingIndicator(false)

                            when (it) {
                                is UnknownHostException -> codeView.internetNotAvailable()
                                else -> codeView.internalServer()
                            }
                        }

                    }

                )
            disposables.add(disposable)
        }
    }

    /**
     * Dispose all subscription
     *
     */
    fun safeDispose() {
        // clear disposes the current subscriptions; dispose then marks the container, so requests
        // started after this are disposed at once and never deliver.
        disposables.clear()
        disposables.dispose()
    }

    private fun subscrptionCodeEmpty(code: String?): Boolean {
        // Null or empty calls codeEmpty on the View and returns false; any other string returns
        // true.
        if (code == null || code.isEmpty()) {
            codeView.codeEmpty()
            return false
        }

        return true
    }


}
