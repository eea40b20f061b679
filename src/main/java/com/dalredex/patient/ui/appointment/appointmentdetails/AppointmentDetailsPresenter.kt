/*
 * Loads an appointment's chat/video history, consultation details and chat messages, and downloads
 * chat attachments into the public Downloads folder while reporting progress to a view. The three
 * detail requests are zipped into one AppointmentDetailsModel, and the HTTP status of each is kept
 * so the view can be told to show data, a lock screen or a message. Downloads run one pipeline per
 * adapter position, with a second subscription on the event bus forwarding progress for that
 * download only. injectView must be called before any other method, and safeDispose ends every
 * running subscription.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails

import android.content.Context
import android.os.Environment
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.injections.namedqualifier.WithoutLogoutInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.eventbus.SimpleEventBus
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.shareddata.model.ProgressEvent
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentChatModel
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentDetailsModel
import com.dalredex.patient.ui.appointment.appointmentdetails.model.ChatVideoHistoryModel
import com.dalredex.patient.ui.appointment.appointmentdetails.model.ConsultationDetailsModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.UnknownHostException
import javax.inject.Inject
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Takes a regular endpoint for the detail requests and a separately qualified endpoint for file
 * downloads, plus the bus that carries ProgressEvent updates.
 */
class AppointmentDetailsPresenter @Inject constructor(
    private val api: AppEndPoint,
    @WithoutLogoutInterceptor private val withoutGlobalInterceptorAPI: AppEndPoint,
    private val downloadProgressBus: SimpleEventBus
) {

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds every subscription this presenter starts, so safeDispose can stop them all at once.
     */
    val disposables = CompositeDisposable()
    /**
     * Download subscriptions keyed by adapter position; a new download at the same position
     * replaces the entry, and entries are not removed when a download finishes.
     */
    private val fileMap = HashMap<Int, Disposable>()
    /**
     * Progress-bus subscriptions keyed by adapter position, kept alongside fileMap so both can be
     * cancelled together.
     */
    private val downloadProgressMap = HashMap<Int, Disposable>()

    /**
     * Set by injectView; any method that runs before it is set throws because the property is
     * lateinit.
     */
    private lateinit var mView: View

    fun injectView(view: View) {
        mView = view
    }

    fun getAppointmentDetails(appointmentId: Int) {

        // These locals are written inside the zip function and read in onNext, which runs after
        // it, so the status codes of all three responses are available when choosing what to show.
        var statusCodeChatVideoHistory = 0
        var statusCodeConsultationDetails = 0
        var statusCodeChatDataDetails = 0
        var message = ""
        val context = mView.context
        if (context != null) {

            if (!context.isInternetAvailable()) {
                mView.internetNotAvailable()
            } else {
                // The order of this list fixes the indexes used below: 0 is chat/video history, 1
                // is consultation details and 2 is chat data.
                val list = ArrayList<Observable<out GlobalResponse?>?>()
                list.add(api.getChatVideoHistory(userHolder.token!!, appointmentId))
                list.add(api.getConsultationDetails(userHolder.token!!, appointmentId))
                list.add(api.getAppointmentChatData(userHolder.token!!, appointmentId))
                mView.showLoadingIndicator(true)
                // Zip emits once, after all three requests have each emitted; if any one fails,
                // the whole result goes to onError instead.
                Observable.zip(list) { response ->
                    statusCodeChatVideoHistory = (response[0] as GlobalResponse).status
                    statusCodeConsultationDetails = (response[1] as GlobalResponse).status
                    statusCodeChatDataDetails = (response[2] as GlobalResponse).status
                    // Only the first response's message is kept, and it is the one shown on the
                    // 403 and fallback paths.
                    message = (response[0] as GlobalResponse).message
                    var chatVideositoryModel: ChatVideoHistoryModel? = null
                    var consultationDetails: ConsultationDetailsModel? = null
                    var chatList: ArrayList<AppointmentChatModel>? = null
                    // Each part is parsed only when its success field is the string "true";
                    // otherwise it stays null in the resulting model.
                    if ((response[0] as GlobalResponse).success == "true") {
                        val gson = Gson()
                        chatVideositoryModel = gson.fromJson(
                            (response[0] as GlobalResponse).data,
                            ChatVideoHistoryModel::class.java
                        )
                    }
                    if ((response[1] as GlobalResponse).success == "true") {
                        val gson = Gson()
                        consultationDetails = gson.fromJson(
                            (response[1] as GlobalResponse).data,
                            ConsultationDetailsModel::class.java
                        )
                    }
                    if ((response[2] as GlobalResponse).success == "true") {
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<AppointmentChatModel>>() {}.type
                        chatList = gson.fromJson<ArrayList<AppointmentChatModel>>(
                            (response[2] as GlobalResponse).data, type
                        )
                        chatList?.forEach {
                            if (it.messageData != null && it.messageType == "image") {
                                val messageUrl = it.messageData.toString()
                                // The first match wins, checked in this order: a URL such as
                                // "x/scan.pdf?v=.png" gets ".pdf", and a URL with none of these
                                // gets no extension.
                                val extension =
                                    if (messageUrl.contains(".pdf")) ".pdf" else if (messageUrl.contains(
                                            ".jpg"
                                        )
                                    ) ".jpg" else if (messageUrl.contains(
                                            ".jpeg"
                                        )
                                    ) ".jpeg" else if (messageUrl.contains(
                                            ".png"
                                        )
                                    ) ".png" else if (messageUrl.contains(".webp")) ".webp" else ""
                                // This name is built the same way as in writeResponseBodyToDisk,
                                // so a file saved earlier for the same message date and extension
                                // is found here.
                                val fileName = mView.context?.getString(R.string.text_document) + "_" + it.dateTime + extension
                                val resultName = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                ).absolutePath + "/" + fileName
                                val file = File(resultName)
                                // Marks the message as already downloaded when a file with that
                                // name exists in the public Downloads folder.
                                it.isDocumentDownloaded = file.exists()
                                Timber.d("FileName is: $fileName does file exist ${file.path}")
                            }
                        }
                    }
                    AppointmentDetailsModel(null, chatVideositoryModel, consultationDetails, chatList)
                }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { throwable ->
                            throwable.printStackTrace()
                            mView.context?.also {
                                // The loading indicator is hidden and the error shown only while
                                // the view still has a context.
                                mView.showLoadingIndicator(false)
                                // An UnknownHostException is treated as no connection; any other
                                // error is shown as a server error.
                                if (throwable is UnknownHostException) mView.internetNotAvailable() else mView.internalServer()
                            }
                        },

                        onNext =
                        { response ->
                            mView.showNoInternetView(false)
                            mView.showLoadingIndicator(false)
                            if (200 == statusCodeChatVideoHistory || 200 == statusCodeConsultationDetails || 200 == statusCodeChatDataDetails) {
                                // Statuses 200, 403 and 500 take this branch, because a single 200
                                // is enough. Chat data is shown only when the list has at least
                                // one item; otherwise the chat error is shown, and the appointment
                                // data is populated either way.
                                if (response.chatListData != null) {
                                    if (response.chatListData!!.size > 0) {
                                        mView.populateChatData(response.chatListData!!)
                                    } else {
                                        mView.errorOfChat()
                                    }
                                } else {
                                    mView.errorOfChat()
                                }
                                mView.populateAppointmentData(response)
                            } else if (403 == statusCodeChatVideoHistory || 403 == statusCodeConsultationDetails || 403 == statusCodeChatDataDetails) {
                                mView.showLockScreen()
                                mView.displayMessage(message)
                            } else
                                mView.displayMessage(message)
                        }
                    ).addTo(disposables)
            }
        }
    }

    /**
     * Disposes both the download and its progress subscription for this position, then resets that
     * row; a position with neither entry is ignored.
     */
    fun cancelDownloadFile(adapterPosition: Int) {
        if (fileMap.containsKey(adapterPosition) || downloadProgressMap.containsKey(adapterPosition)) {
            fileMap[adapterPosition]?.dispose()
            downloadProgressMap[adapterPosition]?.dispose()
            mView.cancelDownloadUiUpdate(adapterPosition)
        }
    }

    /**
     * Starts a download for one chat row and stores its subscriptions under the adapter position
     * so cancelDownloadFile can stop it.
     */
    fun downloadFileFromUrlAndStore(url: String, adapterPosition: Int, fileDateTime: String?) {
        if (!(mView.context as Context).isInternetAvailable()) {
            mView.internetNotAvailable()
        } else {
            // Time plus position keeps two downloads of the same row apart. The identifier is sent
            // with the request, and only progress events that carry it are forwarded.
            val downloadIdentifier = "${System.currentTimeMillis()}_$adapterPosition"
            mView.fileDownloadStart()

            val progressDisposable = downloadProgressBus.filteredObservable(ProgressEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.downloadIdentifier == downloadIdentifier) {
                        // Forwards progress only at multiples of ten percent: 40 reaches the view,
                        // 37 is dropped.
                        if (it.adapterPosition != -1 && it.percentIsAvailable() && (it.fileProgress % 10) == 0) {
                            mView.fileDownloadProgress(adapterPosition, it.fileProgress)
                        }
                    }
                }.addTo(disposables)
            downloadProgressMap[adapterPosition] = progressDisposable

            // The body is written to disk inside map on the computation scheduler, so the file I/O
            // stays off the main thread, and the Boolean result is delivered on the main thread.
            val downloadFileDisposable = withoutGlobalInterceptorAPI.downloadFileDataFromUrl(
                downloadIdentifier,
                url
            )
                .subscribeOn(Schedulers.computation())
                .map { writeResponseBodyToDisk(it.body(), url, fileDateTime) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { disposables.remove(progressDisposable) }
                .subscribeBy(
                    onError = { err ->
                        err.printStackTrace()
                        if (mView.context != null) {
                            // A missing host is reported as no connection, and any other failure
                            // marks this row as failed.
                            if (err is UnknownHostException) mView.internetNotAvailable() else mView.fileDownloadError(adapterPosition)
                        }
                    },
                    onNext = {
                        if (it) mView.fileDownloadSuccess() else mView.fileDownloadError(adapterPosition)
                    }
                ).addTo(disposables)
            fileMap[adapterPosition] = downloadFileDisposable
        }
    }

    /**
     * Streams the body into the Downloads folder under a name built from the document string, the
     * message date and the URL's extension. It returns true only after every byte is written and
     * flushed. On failure it deletes the file and returns false.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody?, url: String, fileDateTime: String?): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val extension =
                if (url.contains(".pdf")) ".pdf" else if (url.contains(".jpg")) ".jpg" else if (url.contains(
                        ".jpeg"
                    )
                ) ".jpeg" else if (url.contains(".png")) ".png" else if (url.contains(
                        ".webp"
                    )
                ) ".webp" else ""
            val fileName = "${mView.context?.getString(R.string.text_document)}_$fileDateTime$extension"

            Timber.d("FileName is: $fileName")
            val customDirectory = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ),
                fileName
            )
            // Copies the body in 4096-byte chunks, so a large file is never held in memory whole.
            val fileReader = ByteArray(4096)
            try {
                if (body != null) inputStream = body.byteStream()
            } catch (e: Exception) {
                customDirectory.delete()
                e.printStackTrace()
                return false
            }
            try {
                outputStream = FileOutputStream(customDirectory)
                while (true) {
                    // With a null body the stream is still null here, so this throws; the catch
                    // below deletes the empty file and returns false.
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) break
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                return true
            } catch (e: Exception) {
                // Remove the partially written file
                customDirectory.delete()
                e.printStackTrace()
                return false
            } finally {
                // Both streams are closed on every path. An IOException thrown while closing
                // replaces the earlier return and is turned into false by the outer catch.
                if (inputStream != null) inputStream.close()
                if (outputStream != null) outputStream.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Call when the screen goes away. After this, any subscription added to the composite is
     * disposed as soon as it is added, so this presenter cannot start new work.
     */
    fun safeDispose() {
        disposables.clear()
        //Calling dispose is the same as clear() but won't allow new Disposables to be added
        disposables.dispose()
    }

    /**
     * Implemented by the screen. The presenter drives loading, chat, download and error states
     * through it, and reads its context to check connectivity and build file names.
     */
    interface View {
        fun populateAppointmentData(it: AppointmentDetailsModel)
        fun errorOfChat()
        fun cancelDownloadUiUpdate(adapterPosition: Int)
        fun populateChatData(chatList: ArrayList<AppointmentChatModel>)
        fun showChatImageInFullScreen(jsonImageList: String)
        fun showChatPDFDocumentInFullScreen(imageUrl: String)
        fun showLoadingIndicator(isShow: Boolean)
        fun requestWritePermissionForDownloadFile(adapterPosition: Int)
        fun checkWritePermission(): Boolean
        fun cancelDownload(adapterPosition: Int)
        fun callDownloadFileAPI(url: String, position: Int, fileDateTime: String?)
        fun showLockScreen()
        fun fileDownloadStart()
        fun fileDownloadProgress(position: Int, percentage: Int)
        fun fileDownloadSuccess()
        fun fileDownloadError(position: Int)
        fun displayMessage(message: String?)
        fun internalServer()
        fun internetNotAvailable()
        fun showNoInternetView(isShow: Boolean)
        fun getContext(): Context?
    }
}

// The view implements getContext(); the presenter reads it as a property.
private val AppointmentDetailsPresenter.View.context: Context? get() = getContext()
