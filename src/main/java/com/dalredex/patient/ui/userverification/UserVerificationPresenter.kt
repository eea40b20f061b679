/*
 * Uploads an identity-proof file to the user verification endpoint and reports the outcome through
 * the nested View callbacks. The screen must call injectView before uploadIdProofDocument, because
 * view is lateinit. The field-injected userHolder supplies the auth token and the owner id. The
 * request is a multipart form whose results are observed on the Android main thread. Its
 * subscription stays in disposables until safeDispose tears it down.
 */
package com.dalredex.patient.ui.userverification

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserVerificationPresenter @Inject constructor(private var api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder
    interface View {
        fun nextScreen(isSkipped: Boolean)
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String)
        fun getContext(): Context?
    }

    val disposables = CompositeDisposable()
    lateinit var view: View

    fun injectView(view: View) {
        this.view = view
    }

    fun uploadIdProofDocument(file: File, isPDF: Boolean) {
        // The connectivity check runs before any request is built; getContext must be non-null at
        // this point, or the !! throws.
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val multipartBodyBuilder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The part is labelled application/pdf when isPDF is true and image/png otherwise,
        // whatever the file's real extension.
        multipartBodyBuilder.addFormDataPart(
                ApiKeys.document_file,
                file.name,
                RequestBody.create(
                        if (isPDF) "application/pdf".toMediaTypeOrNull() else "image/png".toMediaTypeOrNull(), file
                )
        )
        multipartBodyBuilder.addFormDataPart(ApiKeys.document_owner_type, "User")
        multipartBodyBuilder.addFormDataPart(ApiKeys.document_owner_id, userHolder.getUserid().toString())
        disposables.add(
                api.uploadUserVerificationDocument(
                        userHolder.getToken(),
                        multipartBodyBuilder.build()
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onNext = { response ->
                                    if (response.status == 200) {
                                        // A non-200 status inside the response body still arrives
                                        // through onNext, so it shows the server's message instead
                                        // of advancing; 200 advances with isSkipped false.
                                        view.showLoadingIndicator(false)
                                        view.nextScreen(false)
                                    } else {
                                        view.showLoadingIndicator(false)
                                        view.displayMessage(message = response.message)
                                    }
                                },
                                onError = {
                                    if (view.getContext() != null) {
                                        // Errors reach the view only while it still reports a
                                        // context. An UnknownHostException counts as no internet;
                                        // any other error counts as a server failure.
                                        view.showLoadingIndicator(false)
                                        if (it is UnknownHostException) {
                                            view.internetNotAvailable()
                                        } else {
                                            view.internalServer()
                                        }
                                    }
                                }
                        )
        )
    }

    fun safeDispose() {
        // clear disposes the running upload. dispose then makes the container dispose anything
        // added later at once, so this presenter cannot upload again.
        disposables.clear()
        disposables.dispose()
    }
}
