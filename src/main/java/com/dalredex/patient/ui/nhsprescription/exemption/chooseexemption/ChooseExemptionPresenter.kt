/*
 * Loads the user's active exemption and uploads a replacement as a multipart form, reporting each
 * outcome to an attached View. injectView must be called before either request, and userHolder
 * must hold a non-null token, because both methods read them straight away. Each request first
 * checks connectivity, shows the loading indicator, then delivers its result on the main thread.
 * Every subscription goes into disposables so that safeDispose can cancel it. Replies are routed
 * by HTTP-like status and the success flag, and transport errors become either a no-internet or a
 * server-error callback.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.nhsprescription.exemption.model.ExemptionResponseModel
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChooseExemptionPresenter @Inject constructor(private val api: AppEndPoint) {

    /**
     * Supplies the auth token sent as the first argument of both API calls; the `!!` there throws
     * if the token is null.
     */
    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Set by injectView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    /**
     * Holds every in-flight request so that safeDispose can cancel them together.
     */
    val disposables: CompositeDisposable = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    /**
     * After dispose, any subscription later added to this CompositeDisposable is disposed at once,
     * so requests started after this call deliver nothing.
     */
    fun safeDispose() {
        disposables.apply {
            clear()
            dispose()
        }
    }

    fun getExistExemption() {
        // Throws if the view returns a null context; the null check is only made later, inside the
        // error callback.
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {
            view.showLoadingIndicator(true)
            api
                .getActiveExemption(userHolder.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.getContext() != null) {
                            view.showLoadingIndicator(false)
                            // A failed DNS lookup is reported as no internet; every other error is
                            // reported as a server fault. When the context is null, nothing is
                            // reported and the indicator stays as it was.
                            when (it) {
                                is UnknownHostException -> {
                                    view.internetNotAvailable()
                                }
                                else -> view.internalServer()
                            }
                        }
                    },
                    onNext = {
                        when (it.status) {
                            // Only statuses 200, 500, 403 and 404 have a branch. Any other status
                            // calls no view method, so the loading indicator stays shown.
                            200 -> {
                                // success arrives as a string, so only the exact text "true"
                                // counts as success; a 200 reply with any other value shows the
                                // server message instead.
                                if (it.success == "true") {
                                    // When data is null, the view is told there is no active
                                    // exemption.
                                    it.data?.let { data ->
                                        view.showExemptionView()
                                        view.showLoadingIndicator(false)
                                        // The data payload is parsed with Gson into the model
                                        // before the view gets it.
                                        val exemptionData = Gson().fromJson(data,ExemptionResponseModel::class.java)
                                        view.populateActiveExemption(exemptionData)
                                    } ?: run {
                                        view.showExemptionView()
                                        view.showLoadingIndicator(false)
                                        view.populateActiveExemption(null)
                                    }
                                } else {
                                    view.showExemptionView()
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(it.message)
                                }
                            }
                            500,
                            403,
                            404 -> {
                                view.showExemptionView()
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }).addTo(disposables)
        }

    }

    fun uploadExemption(exemptionFile: File?, exemptionIndex: String, exemptionText: String) {
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {
            view.showLoadingIndicator(true)
            // Form fields: the chosen exemption index and its free text are always sent; the file
            // part is added only when a file is given.
            val requestbuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            requestbuilder.addFormDataPart(ApiKeys.user_exemption_exemption, exemptionIndex)
            requestbuilder.addFormDataPart(ApiKeys.user_exemption_text, exemptionText)
            if (exemptionFile != null) {
                // The file is labelled image/png whatever its real type, and its part filename
                // drops the extension, so "card.jpg" is sent as "card".
                val requestFile = RequestBody.create("image/png".toMediaTypeOrNull(), exemptionFile)
                val imageName = exemptionFile.nameWithoutExtension
                requestbuilder.addFormDataPart(
                    ApiKeys.user_exemption_file,
                    imageName, requestFile
                )
            }
            api
                .uploadUserExemption(userHolder.token!!, requestbuilder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.getContext() != null) {
                            view.showLoadingIndicator(false)
                            when (it) {
                                is UnknownHostException -> {
                                    view.internetNotAvailable()
                                }
                                else -> view.internalServer()
                            }
                        }
                    },
                    onNext = {
                        when (it.status) {
                            200 -> {
                                if (it.success == "true") {
                                    // On success, the analytics event fires first, then the
                                    // indicator is hidden and the view learns of the upload before
                                    // it gets the parsed exemption.
                                    view.captureAnalyticsEventForChangeExemption()
                                    view.showLoadingIndicator(false)
                                    val exemptionData = Gson().fromJson(it.data,ExemptionResponseModel::class.java)
                                    view.uploadedSuccessfully()
                                    view.populateActiveExemption(exemptionData)
                                } else {
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(it.message)
                                }
                            }
                            500,
                            403,
                            404 -> {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }).addTo(disposables)
        }
    }

    interface View {
        fun populateActiveExemption(data: ExemptionResponseModel?)
        fun showLoadingIndicator(isShow: Boolean)
        fun showExemptionView()
        fun uploadedSuccessfully()
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String)
        /**
         * A null context is taken to mean the view is gone, so error callbacks skip all UI
         * updates.
         */
        fun getContext():Context?
        fun captureAnalyticsEventForChangeExemption()
    }
}
