/*
 * Fetches the signed-in user's preferred pharmacy and drives a passive View through loading, error
 * and result states. The caller must call injectView before getUserPharmacy, because mView is
 * lateinit and is read on the first line. userHolder is field-injected, and its token must be
 * non-null when the request starts. The subscription is kept in disposables so that safeDispose
 * can stop callbacks reaching the View after teardown.
 */
package com.dalredex.patient.ui.preferredpharmacy

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class PreferredPharmacyPresenter @Inject constructor(val api: AppEndPoint) {
    @Inject
    lateinit var userHolder: UserHolder
    val disposables = CompositeDisposable()
    private lateinit var mView: View

    /**
     * Must run before any other call; each later call replaces the View the callbacks report to.
     */
    fun injectView(view: View) {
        this.mView = view
    }

    fun getUserPharmacy() {
        // Connectivity is checked before the loader is shown, so an offline call leaves no spinner
        // behind. A null context throws here because of the !! operator.
        if (!mView.getContext()!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        mView.showLoadingIndicator(true)
        // Results are observed on the main thread because every callback updates the View.
        disposables.add(api.fetchPreferredPharmacy(userHolder.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (mView.getContext() != null) {
                        mView.showLoadingIndicator(false)
                        // An UnknownHostException is reported as no connectivity, and any other
                        // failure as a server error.
                        if (it is UnknownHostException) {
                            mView.internetNotAvailable()
                        } else {
                            mView.internalServer()
                        }
                    }
                },
                onNext = {
                    mView.showLoadingIndicator(false)
                    when (it.status) {
                        // Statuses 403, 404 and 500 only show the server's message. Any other
                        // non-200 status just hides the loader.
                        403 -> {
                            mView.displayMessage(it.message)
                        } //Forbidden
                        404 -> {
                            mView.displayMessage(it.message)
                        } //Not found
                        500 -> {
                            mView.displayMessage(it.message)
                        } //Internal server error
                        200 -> {
                            if (it.data != null) {
                                val gson = Gson()
                                val json = it.data
                                    ?.asJsonObject
                                    ?.get("organization")
                                // Gson returns null for a null element, so a missing
                                // "organization" key reaches noPharmacyFound rather than
                                // populatePharmacy.
                                val organization: PreferredPharmacyModel? = gson.fromJson(json, PreferredPharmacyModel::class.java)
                                if (organization != null) {
                                    // The second argument (isNotFound) is false because a pharmacy
                                    // was found.
                                    mView.showPharmacyView(true, false)
                                    mView.populatePharmacy(organization)
                                } else {
                                    mView.noPharmacyFound(true)
                                }
                            } else {
                                mView.noPharmacyFound(true)
                            }
                        }
                    }
                }
            ))
    }

    fun safeDispose() {
        // After dispose, the composite disposes anything added later straight away, so this
        // presenter cannot start new requests.
        disposables.clear()
        disposables.dispose()
    }

    interface View {
        fun displayMessage(message: String?)
        fun showLoadingIndicator(isShow: Boolean)
        fun showPharmacyView(isShow: Boolean, isNotFound: Boolean)
        fun noPharmacyFound(isShow: Boolean)
        fun populatePharmacy(pharmacy: PreferredPharmacyModel)
        fun internetNotAvailable()
        fun internalServer()
        fun getContext(): Context?
    }
}
