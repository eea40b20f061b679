/*
 * Runs the network work behind the chat screens: it loads a user's channel list and one channel's
 * history, and uploads a single file attachment as a multipart chat message. Every outcome goes to
 * the nested View callbacks. injectView must run before any other method, because view is lateinit
 * and every request reads it. Each request is observed on the Android main thread, and its
 * subscription is kept in one CompositeDisposable that safeDispose releases when the screen goes
 * away.
 */
package com.dalredex.patient.ui.chat

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getMimeType
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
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

class InboxPresenter  @Inject constructor(private val api: AppEndPoint) {


    /**
     * Field-injected after construction; each request forces token non-null, so a missing token
     * throws before any call is made.
     */
    @Inject
    lateinit var userHolder: UserHolder

    private lateinit var view: View

    /**
     * Holds every live request so safeDispose can cancel them together; once disposed, anything
     * added later is disposed at once, so the presenter can't be reused.
     */
    val disposables = CompositeDisposable()

    // File extensions that may not be sent as chat attachments
    val documents = arrayListOf(".apk")

    /**
     * Returns false and shows an error only for a listed extension, e.g. ".apk" gives false, while
     * ".pdf" gives true and nothing is shown.
     */
    fun validateMimeType(mimeType: String): Boolean {

        return if (documents.contains(mimeType)) {
            view.displayErrorMessage(R.string.error_choose_local_files)
            false
        } else {
            true
        }

    }

    /**
     * Loads the channel list for the logged-in user and either fills the list, shows the empty
     * view or reports an error.
     */
    fun getChatChannels() {

        // Forces context non-null, so calling this while the view is detached throws instead of
        // reporting no connection.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {

            view.showLoadingIndicator(true)

            // The indicator switched on above is switched off in both onError and onNext, so each
            // path must keep that call.
            val disposable = api.getChatMessageChannels(userHolder.token!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError =
                            { error ->
                                error.printStackTrace()
                                if (view.context != null) {
                                    // The error path only touches the view while it still has a
                                    // context; onNext has no such check.
                                    view.showLoadingIndicator(false)
                                    if (error is UnknownHostException) {
                                        view.internetNotAvailable()
                                    } else {
                                        view.internalServer()
                                    }
                                }
                            },
                            onNext = { response ->
                                view.showLoadingIndicator(false)

                                when (response.status) {
                                    // Any status not listed here, such as 401, only hides the
                                    // indicator and shows nothing else.
                                    200 -> {

                                        // Compares the string form of data, so only an exact empty
                                        // array "[]" counts as empty.
                                        if (response.data.toString() == "[]") {
                                            view.displayEmptyView(true)
                                        } else {
                                            // The TypeToken keeps the generic element type, so
                                            // Gson builds InboxChannel objects rather than plain
                                            // maps.
                                            val listType = object :
                                                    TypeToken<ArrayList<InboxChannel>>() {}.type
                                            val channelList: ArrayList<InboxChannel> =
                                                    Gson().fromJson(response.data, listType)
                                            view.populateChannels(channelList)
                                        }
                                    }
                                    // Not found is treated as no channels, the same as an empty
                                    // list.
                                    404 -> {
                                        view.displayEmptyView(true)
                                    }
                                    500 -> {
                                        // Shows both the generic server error and the server's own
                                        // message text.
                                        view.internalServer()
                                        view.displayMessage(response.message)
                                    }
                                }
                            }
                    )

            disposables.add(disposable)

        }

    }

    /**
     * Same flow as getChatChannels, but for the messages between userId and channelId, parsed as
     * Chat items and sent to populateChats.
     */
    fun getChatHistory(userId :Int , channelId : Int) {

        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {

            view.showLoadingIndicator(true)

            val disposable = api.getChatHistory(userHolder.token!!, userId, channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError =
                    { error ->
                        error.printStackTrace()
                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (error is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    },
                    onNext = { response ->
                        view.showLoadingIndicator(false)

                        when (response.status) {
                            200 -> {

                                // An empty history shows the empty view rather than an empty list.
                                if (response.data.toString() == "[]") {
                                    view.displayEmptyView(true)
                                } else {
                                    val listType = object :
                                        TypeToken<ArrayList<Chat>>() {}.type
                                    val chatList: ArrayList<Chat> =
                                        Gson().fromJson(response.data, listType)
                                    view.populateChats(chatList)
                                }
                            }
                            404 -> {
                                view.displayEmptyView(true)
                            }
                            500 -> {
                                view.internalServer()
                                view.displayMessage(response.message)
                            }
                        }
                    }
                )

            disposables.add(disposable)

        }

    }


    /**
     * Sends one file as a chat message from senderId to receiverId in channelId; nothing is sent
     * if validateMimeType rejects the extension.
     */
    fun uploadChatAttachment(senderId: Int , receiverId :String, chatAttachedFile: File , channelId : Int) {

        val mimeType = "" + chatAttachedFile.getMimeType()
        var chatAttachedFileMediaType = ""


        if (validateMimeType(mimeType)) {
            view.showLoadingIndicator(true)

            // The form is built as multipart/form-data so text fields and the file travel in one
            // request.
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            // Maps the extension to a content type, e.g. ".pdf" gives "application/pdf"; any other
            // extension leaves chatAttachedFileMediaType unmapped.
            if (chatAttachedFile.getMimeType() == ".doc") {
                chatAttachedFileMediaType = "application/msword"
            } else if (chatAttachedFile.getMimeType() == ".docx") {
                chatAttachedFileMediaType =
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            } else if (chatAttachedFile.getMimeType() == ".pdf") {
                chatAttachedFileMediaType = "application/pdf"
            }else if (chatAttachedFile.getMimeType() == ".rtf") {
                chatAttachedFileMediaType = "application/rtf"
            } else if (chatAttachedFile.getMimeType() == ".xls") {
                chatAttachedFileMediaType = "application/vnd.ms-excel"
            }else if (chatAttachedFile.getMimeType() == ".xlsx") {
                chatAttachedFileMediaType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            } else if (chatAttachedFile.getMimeType() == ".zip") {
                chatAttachedFileMediaType = "application/zip"
            } else if (chatAttachedFile.getMimeType() == ".rar") {
                chatAttachedFileMediaType = "application/x-rar-compressed"
            } else if (chatAttachedFile.getMimeType() == ".ppt") {
                chatAttachedFileMediaType = "application/vnd.ms-powerpoint"
            } else if (chatAttachedFile.getMimeType() == ".jpeg") {
                chatAttachedFileMediaType = "image/jpeg"
            } else if (chatAttachedFile.getMimeType() == ".jpg") {
                chatAttachedFileMediaType = "image/jpg"
            } else if (chatAttachedFile.getMimeType() == ".png") {
                chatAttachedFileMediaType = "image/png"
            }

            // The body streams the file itself, not a copy held in memory.
            val file = RequestBody.create(
                "$chatAttachedFileMediaType".toMediaTypeOrNull(),
                chatAttachedFile
            )
            // Form field names must match what sendChatMessage's server expects; the file goes in
            // as the only element, index 0, of chat_attachments.
            requestBody.addFormDataPart("messages[sender_id]", "$senderId")
            requestBody.addFormDataPart("messages[receiver_id]", "$receiverId")
            requestBody.addFormDataPart("message_channel_id", "$channelId")
            requestBody.addFormDataPart("chat_attachments[0]", chatAttachedFile.name, file)


            // Success does nothing but hide the indicator, so the caller must refresh the history
            // itself to show the sent file.
            val disposable = api.sendChatMessage(userHolder.token!!, requestBody.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError =
                    { error ->
                        error.printStackTrace()
                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (error is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    },
                    onNext = { response ->
                        view.showLoadingIndicator(false)

                        when (response.status) {

                            // Only a 500 status shows the server message; other statuses are
                            // silent.
                            500 -> {
                                view.displayMessage(response.message)
                            }
                        }
                    }
                )

            disposables.add(disposable)


        }

    }


    /**
     * Implemented by the chat screen; the presenter only talks to it through these callbacks.
     */
    interface View {
        fun showLoadingIndicator(isShow: Boolean)
        fun internalServer()
        fun internetNotAvailable()
        fun populateChannels(channelList: ArrayList<InboxChannel>)
        fun displayEmptyView(isShow: Boolean)
        /**
         * Takes a string resource id, unlike displayMessage, which takes text sent by the server.
         */
        fun displayErrorMessage(message:Int)
        fun displayMessage(message: String)
        fun populateChats(chatList: ArrayList<Chat>)
        /**
         * Nullable so the presenter can tell a detached screen apart from a live one.
         */
        val context: Context?
    }


    /**
     * Clearing first cancels running requests, and disposing then stops any later ones from
     * running.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Must be called before any request method, since every method reads view.
     */
    fun injectView(view: View) {
        this.view = view
    }

}
