/*
 * Sends the entered password to the security-check endpoint and, when the response body's status
 * is 200, stores the returned clinical token and sends the view on to clinical records. injectView
 * must run before securityCheck because the view is lateinit, and userHolder.token must be
 * non-null. Each request joins disposables, which safeDispose releases.
 */
package com.dalredex.patient.ui.clinicalrecords.securitycheck

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.clinicalrecords.model.SecurityToken
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class SecurityCheckPresenter @Inject constructor(private val api: AppEndPoint) {
    @Inject
    lateinit var userHolder: UserHolder
    private lateinit var securityView: View
    val disposables: CompositeDisposable = CompositeDisposable()

    interface View {
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)
        fun intentToClinicalRecords()
        fun mandatoryDetailsEmpty()
        fun getContext(): Context?
        fun internalServer()
        fun internetNotAvailable()
        fun captureAnalyticsEvents(calledAfterSecurityChecked: Boolean)
    }

    fun injectView(view: View) {
        securityView = view
    }

    fun securityCheck(password: String?, isCalledAfterSecurityChecked: Boolean) {
        // getContext must return non-null here or the !! throws. With no connection, no request is
        // made.
        if (!securityView.getContext()!!.isInternetAvailable()) {
            securityView.internetNotAvailable()
            return
        }
        // A null or empty password stops here without a network call.
        if (password.isNullOrEmpty()) {
            securityView.mandatoryDetailsEmpty()
        } else {
            securityView.showLoadingIndicator(true)

            val obj = JsonObject()
            obj.addProperty(ApiKeys.keyPassword, password)

            // observeOn puts every view callback below on the Android main thread.
            val disposable = api.securityCheck(userHolder.token!!, obj)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { t: Throwable ->
                                t.printStackTrace()
                                if (securityView.getContext() != null) {
                                    securityView.showLoadingIndicator(false)
                                    // The error branch touches the view only while it still has a
                                    // context. A DNS failure (UnknownHostException) is reported as
                                    // no internet, and any other error is reported as a server
                                    // problem.
                                    if (t is UnknownHostException) {
                                        securityView.internetNotAvailable()
                                    } else {
                                        securityView.internalServer()
                                    }
                                }
                            },
                            onNext = { response: GlobalResponse ->
                                when (response.status) {
                                    // Success comes from the status field in the response body,
                                    // not from the transport, so a reply with status 401 goes to
                                    // the else branch and shows response.message.
                                    200 -> {
                                        securityView.captureAnalyticsEvents(isCalledAfterSecurityChecked)
                                        securityView.showLoadingIndicator(false)
                                        // response.data is parsed as a SecurityToken, and its
                                        // token is saved before navigating so that the clinical
                                        // records screen can find it.
                                        userHolder.clinicalToken = Gson().fromJson(response.data, SecurityToken::class.java).token
                                        securityView.intentToClinicalRecords()

                                    }
                                    else -> {
                                        securityView.showLoadingIndicator(false)
                                        securityView.displayMessage(response.message);
                                    }

                                }
                            }
                    )

            disposables.add(disposable)
        }
    }

    /**
     * Once disposed, the CompositeDisposable immediately disposes anything added later, so this
     * presenter cannot start new requests after this call.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }
}
