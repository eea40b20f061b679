/*
 * Runs the ID-proof document requests for a screen: fetching the user's documents, uploading one
 * file as multipart form data, and deleting one document by id, all through AppEndPoint with
 * results observed on the Android main thread. injectView must be called before any request
 * method, because each one first reads the view's context for a connectivity check. Each request
 * shows the loading indicator, subscribes, and adds its subscription to the shared
 * CompositeDisposable, which safeDispose clears and disposes. A successful fetch or upload also
 * records in userHolder whether the user has any documents.
 */
package com.dalredex.patient.ui.photoid

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.profile.model.DocumentResponse
import com.dalredex.patient.ui.profile.model.UploadDocumentResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotoIdPresenter @Inject constructor(var api: AppEndPoint) {

    /**
     * Holds the subscription from every request method so safeDispose can cancel any request still
     * in flight.
     */
    val disposables = CompositeDisposable()
    /**
     * Calling a request method before injectView throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    /**
     * Field-injected; it supplies the token and user id for every request and stores the doc-exist
     * flag.
     */
    @Inject
    lateinit var userHolder: UserHolder

    interface View {
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun successfullyUploaded(isShow: Boolean)
        fun successDeleteDocument(position: Int)
        fun removeIdProofDocument(position: Int)
        fun displayMessage(message: String)
        fun updateUploadedDocumentList(
            documentList: ArrayList<DocumentResponse>,
            verifiedUser: VerifiedUser
        )

        /**
         * Nullable: the request methods force-unwrap it for the connectivity check, while the
         * error handlers skip all view updates when it is null.
         */
        fun getContext(): Context?
        fun populateIdProof(idProofDocList: ArrayList<DocumentResponse>, status: String?)
    }

    fun injectView(view: View) {
        this.view = view
    }

    /**
     * Maps responses in order to models that have no local file, all sharing the one status; an
     * empty list gives an empty result. isPDF is true when ".pdf" appears anywhere in the URL, so
     * "scan.pdf?v=2" counts but "SCAN.PDF" does not.
     */
    fun convertIntoIdProofModel(
        idProofDocList: ArrayList<DocumentResponse>,
        status: String?
    ): ArrayList<IdProofFileModel> {
        val documentModel = ArrayList<IdProofFileModel>()
        idProofDocList.forEach { docResponse ->
            val fileModel = IdProofFileModel(
                null,
                isPDF = docResponse.idProofFileUrl.contains(".pdf"),
                fileStatus = status,
                existFileUrlId = docResponse.id,
                existFileUrl = docResponse.idProofFileUrl,
            )
            documentModel.add(fileModel)
        }
        return documentModel
    }

    fun getIdProofDocument() {

        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)

        // observeOn moves the callbacks to the main thread so they can touch the view; the request
        // itself runs on whatever scheduler the endpoint uses.
        val getDocumentCall = api.getUserDocuments(userHolder.token, userHolder.userid)
            .observeOn(AndroidSchedulers.mainThread())

        // An UnknownHostException is reported as no internet, and any other error as a server
        // failure.
        val disposable = getDocumentCall.subscribeBy(
            onError = {
                view.getContext()?.let { context ->
                    view.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        view.internetNotAvailable()
                    } else {
                        view.internalServer()
                    }
                }
            },
            onNext = { serviceUserResponse ->

                when (serviceUserResponse.status) {
                    200 -> {
                        // A TypeToken is needed because the element type of ArrayList is erased at
                        // runtime, so Gson could not otherwise build DocumentResponse items.
                        val type1 = object : TypeToken<ArrayList<DocumentResponse>>() {}.type
                        val idProofDocList =
                            Gson().fromJson<ArrayList<DocumentResponse>>(
                                serviceUserResponse.data,
                                type1
                            )
                        view.showLoadingIndicator(false)

                        // Gson returns null when data is null or empty JSON, and that case is
                        // reported as a server error.
                        idProofDocList?.let {
                            // The flag is true only when at least one document came back, e.g.
                            // size 0 gives false.
                            userHolder.setDocExist(docExist = it.size > 0)
                            view.populateIdProof(
                                it,
                                serviceUserResponse.verifiedUser.status
                            )
                            view.successfullyUploaded(true)
                        } ?: view.internalServer()
                    }

                    else -> {
                        // Any status other than 200 shows the server's message and populates
                        // nothing.
                        view.showLoadingIndicator(false)
                        view.displayMessage(serviceUserResponse.message)
                    }
                }
            }
        )
        disposables.add(disposable)
    }

    /**
     * position identifies the row the view already added for this file; every failure path below
     * removes it again.
     */
    fun uploadIdProofDocument(file: File, isPDF: Boolean, position: Int) {

        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The part name is fixed at index 0, so one request carries one file, and the MIME type is
        // image/png for any non-PDF, whatever the file's real format.
        builder.addFormDataPart(
            "document[0][file]", file.name,
            RequestBody.create(
                if (isPDF) "application/pdf".toMediaTypeOrNull() else "image/png".toMediaTypeOrNull(),
                file
            )
        )
        val uploadDocumentCall =
            api.uploadIdProfileDocument(userHolder.token, userHolder.userid, builder.build())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )

        // On error the pending row is removed before the indicator is hidden, but only while a
        // context is still available.
        val disposable = uploadDocumentCall.subscribeBy(
            onError = {
                view.getContext()?.let { context ->
                    view.removeIdProofDocument(position)
                    view.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        view.internetNotAvailable()
                    } else {
                        view.internalServer()
                    }
                }
            },
            onNext = { serviceUserResponse ->
                when (serviceUserResponse.status) {
                    200 -> {
                        val uploadDocumentResponse = Gson().fromJson(
                            serviceUserResponse.data,
                            UploadDocumentResponse::class.java
                        )
                        view.showLoadingIndicator(false)
                        // If parsing yields null, removeIdProofDocument runs first and apply then
                        // calls internalServer, so the row disappears before the error shows.
                        uploadDocumentResponse?.let {
                            userHolder.setDocExist(docExist = it.documentList.size > 0)
                            view.updateUploadedDocumentList(
                                it.documentList,
                                serviceUserResponse.verifiedUser
                            )
                            view.successfullyUploaded(true)
                        } ?: view.removeIdProofDocument(position)
                            .apply { view.internalServer() }
                    }

                    else -> {
                        view.showLoadingIndicator(false)
                        view.displayMessage(serviceUserResponse.message)
                        // The row is removed after the message, so a rejected upload leaves no
                        // entry in the list.
                        view.removeIdProofDocument(position)
                    }
                }
            }
        )
        disposables.add(disposable)
    }

    /**
     * The indicator is hidden as soon as any response arrives, before its status is checked.
     */
    fun deleteIdProofDocument(docId: Int, position: Int) {

        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val getDocumentCall =
            api.deleteIdProfileDocument(userHolder.token, docId)
                .observeOn(AndroidSchedulers.mainThread())

        val disposable = getDocumentCall.subscribeBy(
            onError = {
                it.printStackTrace()
                view.getContext()?.let { context ->
                    view.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        view.internetNotAvailable()
                    } else {
                        view.internalServer()
                    }
                }
            },
            onNext = { serviceUserResponse ->

                view.showLoadingIndicator(false)
                when (serviceUserResponse.status) {
                    200 -> {
                        view.successDeleteDocument(position)
                    }

                    // Only these three statuses show a message; any other non-200 status ends with
                    // the indicator hidden and nothing else shown.
                    403, 404, 500 -> {
                        view.displayMessage(serviceUserResponse.message)
                    }
                }
            }
        )
        disposables.add(disposable)
    }

    /**
     * clear cancels the active subscriptions, and dispose then makes the container dispose
     * anything added later, so requests started after this call are cancelled at once.
     */
    fun safeDispose() {
        disposables.apply {
            clear()
            dispose()
        }
    }
}
