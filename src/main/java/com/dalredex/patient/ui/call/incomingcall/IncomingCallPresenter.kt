/*
 * Connects an in-call screen to the backend: it sends call logs, location and payment requests,
 * loads the call summary and chat history, extends the appointment, uploads chat attachments and
 * downloads attachments to the public Downloads folder. Each request takes the stored user token,
 * moves its result to the Android main thread and reports back through the nested View interface.
 * injectView must run before any method that touches the view. Download progress comes from a
 * shared event bus, matched to its download by a per-download identifier. Subscriptions kept in
 * disposables and in the two position maps let the screen cancel single downloads or everything at
 * once.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.content.Context
import android.os.Environment
import android.widget.Toast
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getMimeType
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.injections.namedqualifier.WithoutLogoutInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.eventbus.SimpleEventBus
import com.dalredex.patient.shareddata.model.ProgressEvent
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentChatModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.UnknownHostException
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

class IncomingCallPresenter @Inject constructor(
    private val api: AppEndPoint,
    @WithoutLogoutInterceptor private val withoutGlobalInterceptorAPI: AppEndPoint,
    private val downloadProgressBus: SimpleEventBus
) {

    /**
     * Set only by injectView; as a lateinit property, reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callView: View

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds the call-summary, extend, chat-history and download subscriptions so that safeDispose
     * can cancel them together. After safeDispose, RxJava disposes anything added to it at once,
     * so the presenter is not reused after that call.
     */
    val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Download subscription per adapter position; a new download at the same position replaces the
     * earlier entry, and entries are never removed.
     */
    private val fileMap: HashMap<Int, Disposable> = HashMap()
    /**
     * Progress-bus subscription per adapter position, kept in step with fileMap so that
     * cancelDownloadFile can stop both.
     */
    private val downloadProgressMap: HashMap<Int, Disposable> = HashMap()
    /**
     * File extensions that validateMimeType turns away before an upload starts.
     */
    val documents = arrayListOf(".apk")

    fun injectView(view: View) {
        callView = view
    }

    fun saveCallLog(status: String, time: String, callToken: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty(ApiKeys.keyStatus, status)
        jsonObject.addProperty(ApiKeys.keyTime, time)
        jsonObject.addProperty(ApiKeys.keyCallToken, callToken)

        // Throws NullPointerException when no token is stored; the same precondition holds for
        // every request below.
        val token: String = userHolder.token!!
        val observable = api.saveCallLog(token, jsonObject)
            .observeOn(AndroidSchedulers.mainThread())

        // The subscription is not added to disposables, so safeDispose does not cancel it.
        observable.subscribeBy(
            onError = {
                it.printStackTrace()
            }, onNext = {
                Timber.d(it.message)
            }
        )
    }

    fun sendLatLong(appointmentId: Int, lat: Float, lng: Float) {
        val token: String = userHolder.token!!
        val observable = api.sendLatLong(token, appointmentId, lat, lng)
            .observeOn(AndroidSchedulers.mainThread())

        observable.subscribeBy(
            onError = {
                it.printStackTrace()
            }, onNext = {
                Timber.d(it.message)
            }
        )
    }

    // when deduce amount from paid appointment
    fun paymentDeduce(appointmentId: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty(ApiKeys.keyCardId, "")

        val token: String = userHolder.token!!
        val observable = api.paymentBookedAppointment(token, appointmentId, jsonObject)
            .observeOn(AndroidSchedulers.mainThread())

        observable.subscribeBy(
            onError = {
                it.printStackTrace()
            }, onNext = {
                Toast.makeText(AppApplication.appContext, it.message, Toast.LENGTH_LONG).show()
            }
        )
    }

    fun callSummary(appointmentId: Int) {
        // The indicator is switched off in onError, in the listed status branches of onNext, or
        // not at all.
        callView.showLoadingIndicator(true)

        val token: String = userHolder.token!!
        val observable = api.getCallSummary(token, appointmentId)
            .observeOn(AndroidSchedulers.mainThread())

        val mDisposable = observable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (callView.context != null) {
                    callView.showLoadingIndicator(false)
                    // A failed DNS lookup is reported as no internet; every other error is
                    // reported as a server problem.
                    if (it is UnknownHostException) {
                        callView.internetNotAvailable()
                    } else {
                        callView.internalServer()
                    }
                }
            }, onNext = {
                when (it.status) {
                    200 -> {
                        callView.showLoadingIndicator(false)
                        callView.showCallSummary(it.data)
                    }

                    // Any status other than 200, 500, 404 or 712 matches no branch and makes no
                    // view call.
                    500,404, 712 -> {
                        callView.showLoadingIndicator(false)
                        callView.dismissCallSummary()
                    }
                }
            }
        )
        disposables.add(mDisposable)
    }

    fun extendAppointment(appointmentId: Int){
        val token: String = userHolder.token!!
        val mDisposable = api.extendAppointmentTime(token, appointmentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it.status != 200) {
                        callView.displayExtendTimeError(it.message)
                    } else {
                        callView.appointmentExtended(it.message)
                    }
                }
            )
        disposables.add(mDisposable)
    }

    fun chatHistory(appointmentId: Int) {
        val token: String = userHolder.token!!
        val mDisposable = api.getAppointmentChatData(token, appointmentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it.status == 200) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // ArrayList<AppointmentChatModel>, so Gson can build a typed list from the
                        // response data.
                        val type = object : TypeToken<ArrayList<AppointmentChatModel>>() {}.type
                        val chatListData: ArrayList<AppointmentChatModel> = Gson().fromJson(it.data, type)
                        callView.populateChatData(chatListData)
                    }
                }
            )
        disposables.add(mDisposable)
    }

    fun uploadChatAttachment(appointmentId: Int, chatAttachedFile: File) {
        val fileMimeType = "${getMimeType(chatAttachedFile)}"
        // Rejected files are already reported to the view through uploadFileError, so the method
        // just returns without starting a request.
        val isValid = validateMimeType(fileMimeType)
        if (!isValid) {
            return
        }
        callView.showLoadingIndicator(true)

        val fileMimeBuilder = StringBuilder("")
        fileMimeBuilder.append("%s".format(getMimeType(chatAttachedFile)))
        var fileMimeTypeValue=""

        val formDataBuilder = MultipartBody.Builder()
        formDataBuilder.setType(MultipartBody.FORM)

        // map the file extension to its MIME type
        (when (fileMimeBuilder.toString()) {
            ".doc" -> fileMimeTypeValue = "application/msword"
            ".docx" -> fileMimeTypeValue = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            ".pdf" -> fileMimeTypeValue = "application/pdf"
            ".rtf" -> fileMimeTypeValue = "application/rtf"
            ".xls" -> fileMimeTypeValue = "application/vnd.ms-excel"
            ".xlsx" -> fileMimeTypeValue = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            ".zip" -> fileMimeTypeValue = "application/zip"
            ".rar" -> fileMimeTypeValue = "application/x-rar-compressed"
            ".ppt" -> fileMimeTypeValue = "application/vnd.ms-powerpoint"
            ".jpeg" -> fileMimeTypeValue = "image/jpeg"
            ".jpg" -> fileMimeTypeValue = "image/jpg"
            ".png" -> fileMimeTypeValue = "image/png"
        })

        val requestFile = RequestBody.create(fileMimeTypeValue.toMediaTypeOrNull(), chatAttachedFile)
        // The form sends two parts: the appointment id as text and the file under its own name.
        formDataBuilder.addFormDataPart(ApiKeys.appointment_id, appointmentId.toString())
        formDataBuilder.addFormDataPart(ApiKeys.file, chatAttachedFile.name, requestFile)
        val requestBody = formDataBuilder.build()

        val token: String = userHolder.token!!
        val observable = api.uploadChatAttachment(token, requestBody)
            .observeOn(AndroidSchedulers.mainThread())

        // This subscription is not added to disposables, so safeDispose does not stop the upload.
        observable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (callView.context != null) {
                    callView.showLoadingIndicator(false)
                    if (it is UnknownHostException) {
                        callView.internetNotAvailable()
                    } else {
                        callView.internalServerError()
                    }
                }
            }, onNext = {
                callView.showLoadingIndicator(false)
                val fileUrl: String? = Gson().fromJson(it.data, String::class.java)
                if (fileUrl != null) {
                    callView.populateAttachedFileInView(fileUrl)
                } else {
                    callView.uploadFileError()
                }
            }
        )
    }

    fun safeDispose() {
        // clear disposes the current subscriptions; dispose then makes the composite dispose any
        // subscription added to it later.
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Returns true when the value is not in documents; on false it has already called
     * uploadFileError. For example ".apk" gives false, while ".pdf" gives true.
     */
    fun validateMimeType(mimeType: String): Boolean {
        return when {
            documents.contains(mimeType) -> {
                callView.uploadFileError()
                false
            }
            else -> {
                true
            }
        }
    }

    fun cancelDownloadFile(adapterPosition: Int) {
        // Does nothing unless a download or progress subscription was recorded for this position.
        // Disposing the download also runs its doFinally, which drops the progress subscription
        // from disposables.
        if (fileMap.containsKey(adapterPosition) || downloadProgressMap.containsKey(adapterPosition)) {
            val disposable: Disposable? = fileMap[adapterPosition]
            disposable?.dispose()
            val progressDisposable: Disposable? = downloadProgressMap[adapterPosition]
            progressDisposable?.dispose()
            callView.cancelDownloadUiUpdate(adapterPosition)
        }
    }

    fun downloadFileFromUrlAndStore(url: String, position: Int, messageTimeStamp: String?) {
        // Throws when the view has no context; the context is needed here to check connectivity.
        val context: Context = callView.context!!
        if (!isInternetAvailable(context)) {
            callView.internetNotAvailable()
            return
        }
        // Identifies this download on the progress bus, for example "<current millis>_3" for
        // position 3. The same value is passed to downloadFileDataFromUrl so that the events
        // carrying it can be matched to this download.
        val timeStamp: String = System.currentTimeMillis().toString() + "_" + position
        callView.fileDownloadStart()
        // reactive bus for -> "Download File"
        val progressBusSubscription = downloadProgressBus
            .filteredObservable(ProgressEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The bus is shared, so events from other downloads are ignored by comparing
                // identifiers.
                if (it.downloadIdentifier == timeStamp) {
                    if (it.adapterPosition != -1) {
                        if (it.percentIsAvailable()) {
                            // Only multiples of ten reach the view: 30 is shown, 35 is not, so the
                            // view updates at most about eleven times per download.
                            if (it.fileProgress % 10 == 0) {
                                callView.fileDownloadProgress(position, it.fileProgress)
                            }
                        }
                    }
                }
            }
        progressBusSubscription.addTo(disposables)
        // A second download at the same position replaces this entry, so cancelDownloadFile can
        // then reach only the newer one.
        downloadProgressMap.put(position, progressBusSubscription)

        val observable = withoutGlobalInterceptorAPI
            .downloadFileDataFromUrl(timeStamp, url)
            .map { t -> writeResponseBodyToDisk(t.body(), url, messageTimeStamp) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposables.remove(progressBusSubscription) }

        val downloadSubscription = observable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (callView.context != null) {
                    if (it is UnknownHostException) {
                        callView.internetNotAvailable()
                    } else {
                        callView.fileDownloadError(position)
                    }
                }
            }, onNext = {
                if (it) {
                    callView.fileDownloadSuccess()
                } else {
                    callView.fileDownloadError(position)
                }
            }
        )
        downloadSubscription.addTo(disposables)
        fileMap.put(position, downloadSubscription)
    }


    /**
     * Streams the response body into the public Downloads folder and returns true only when every
     * byte is written and flushed. Any failure while copying, including a null body, is caught by
     * the inner handler, which deletes the file and returns false. The outer handler turns an
     * IOException thrown while closing the streams into false.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody?, url: String, messageTimeStamp: String?): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            var fileExtension = ""
            // The extension is taken from the first match in this order anywhere in the URL. For
            // example ".../scan.png?x=1" gives ".png". A URL with none of these keeps no
            // extension.
            if (url.contains(".pdf")) {
                fileExtension = ".pdf"
            } else if (url.contains(".jpg")) {
                fileExtension = ".jpg"
            } else if (url.contains(".jpeg")) {
                fileExtension = ".jpeg"
            } else if (url.contains(".png")) {
                fileExtension = ".png"
            } else if (url.contains(".webp")) {
                fileExtension = ".webp"
            }
            // The name is the localized text_document string, an underscore, then messageTimeStamp
            // and the extension. A null timestamp or a missing context is written as the text
            // "null". Two downloads with the same timestamp and extension overwrite the same file.
            val fileName = "${callView.context?.string_(R.string.text_document)}_${messageTimeStamp}$fileExtension"
            Timber.d("FileName is: $fileName")
            val file: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
            try {
                // Copies in 4096-byte chunks, so the whole body is never held in memory at once.
                val fileReader = ByteArray(4096)
                inputStream = body?.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream!!.read(fileReader)
                    // read returns -1 at end of stream, which ends the copy.
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                return true
            } catch (ex: Exception) {
                // drop the partially written file
                file.delete()
                ex.printStackTrace()
                return false
            } finally {
                // Both streams are closed on every path; a failed close is handled by the outer
                // IOException catch.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Callbacks the presenter drives. The presenter calls them from main-thread observers, except
     * the upload-rejection path in validateMimeType, which runs on the caller's thread.
     */
    interface View {
        /**
         * Checked in the error handlers so that a screen without a context gets no error
         * callbacks.
         */
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)

        // chat in a call features
        fun populateChatData(chatListData: ArrayList<AppointmentChatModel>?)
        fun populateAttachedFileInView(fileUrl: String)
        fun showChatImageInFullScreen(jsonImageList: String)
        fun showChatPDFDocumentInFullScreen(imageUrl: String)

        // download file feature
        fun downloadFileFromUrl(url: String, position: Int, messageTimeStamp: String?)
        fun checkWritePermission(): Boolean
        fun cancelDownload(adapterPosition: Int)
        fun requestWritePermissionForDownloadFile(adapterPosition: Int)
        fun fileDownloadStart()
        /**
         * Receives the adapter position with a percentage that is a multiple of ten.
         */
        fun fileDownloadProgress(position: Int, percentage: Int)
        fun fileDownloadSuccess()
        fun fileDownloadError(position: Int)
        fun cancelDownloadUiUpdate(adapterPosition: Int)

        // common errors
        fun internetNotAvailable()
        fun internalServerError()
        fun displayMessage(message: String)
        fun uploadFileError()
        fun showCallSummary(summaryObject: JsonElement?)
        fun dismissCallSummary()
        /**
         * Used by callSummary on failure, while the upload failure path calls internalServerError.
         */
        fun internalServer()
        fun appointmentExtended(message: String)
        fun displayExtendTimeError(message: String)
    }
}
