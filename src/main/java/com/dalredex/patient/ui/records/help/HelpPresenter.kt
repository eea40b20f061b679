/*
 * Fetches the profile for the help screen through AppEndPoint and reports back through View on the
 * main thread. getUserProfile returns early, without showing a loading indicator, when the view is
 * going away, when no token is stored, or after reporting no connection. The reply's data is
 * parsed with Gson only on status 200; any other status shows the server's message.
 */
package com.dalredex.patient.ui.records.help

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.profile.model.UserProfile
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

/**
 * Loads the signed-in patient's profile for the help screen, so the screen can greet the patient
 * and hand the chat their current details. injectView must run before getUserProfile.
 */
class HelpPresenter @Inject constructor(private val api: AppEndPoint) {

    /**
     * Supplies the token and user id sent with the request; it is field-injected, so it is set
     * only after construction.
     */
    @Inject
    lateinit var userHolder: UserHolder

    /**
     * lateinit: any call made before injectView throws.
     */
    private lateinit var view: View
    /**
     * The screen also adds its click subscriptions here; safeDispose clears and disposes them all.
     */
    val disposables = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    fun getUserProfile() {
        // A null context means the screen is finishing, so nothing is requested.
        val context = view.context ?: return
        val token = userHolder.token
        // Logged out: nothing to load, the screen stays with its plain help options.
        if (token.isNullOrBlank()) {
            return
        }
        if (!isInternetAvailable(context)) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        disposables.add(
            api.getUserProfile(token, userHolder.userid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.context != null) {
                            // The error path touches the view only while it still has a context.
                            // UnknownHostException, as when lookups fail offline, counts as no
                            // connection; any other error counts as a server fault.
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    },
                    onNext = {
                        view.showLoadingIndicator(false)
                        when (it.status) {
                            // Only status 200 carries a profile, which is parsed from data into
                            // UserProfileResponse.
                            200 -> {
                                val response = Gson().fromJson(it.data, UserProfileResponse::class.java)
                                view.populateUserProfile(response.profile)
                            }
                            else -> view.displayMessage(it.message)
                        }
                    }
                )
        )
    }

    fun safeDispose() {
        disposables.clear()
        // After dispose, the composite disposes anything added later at once, so the presenter
        // cannot be reused.
        disposables.dispose()
    }

    interface View {
        val context: Context?
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String?)
        fun showLoadingIndicator(isShow: Boolean)
        fun populateUserProfile(userProfile: UserProfile)
    }
}
