/*
 * Runs one conversation screen. onCreate wires up the list and the input, then asks InboxPresenter
 * for the history. Whichever history callback answers (chats, empty, network error or server
 * error) opens the socket subscription, so live messages start only after that first reply, and
 * subscription stays null until then. Incoming messages are appended to chatList, the same list
 * the adapter draws, and the channel is marked read. Picked files are copied into the cache before
 * upload. A download that waits for storage permission remembers its row, so the tap can be
 * replayed once permission is granted.
 */
package com.dalredex.patient.ui.chat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.BuildConfig
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.dateTimeZFormat
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentChatModel
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Channel

import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.ArrayList

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_chat.*

import timber.log.Timber

/**
 * One conversation with a clinician, opened from the inbox with the channel as JSON. The history
 * comes from the REST API; new messages arrive on the channel's socket, and text is sent over it.
 * Files go up through the REST API and come back on the socket like any other message. Downloads
 * of attached documents reuse the call screen's presenter.
 */
class ChatActivity : BaseActivity(), InboxPresenter.View, IncomingCallPresenter.View {

    override fun getLayoutResId() = R.layout.activity_chat
    override fun handleInternetAccess(isInternetConnected: Boolean) {}

    @Inject
    lateinit var mUserHolder: UserHolder

    @Inject
    lateinit var presenter: InboxPresenter

    @Inject
    lateinit var chatPresenter: IncomingCallPresenter

    /**
     * Parsed from the intent in onCreate. The title, the adapter's image, the history request, the
     * socket params and the uploads all read it.
     */
    private lateinit var channel: InboxChannel
    private var mAdapter: ChatInAdapter? = null
    /**
     * The adapter is given this same list object, so it is changed in place and never replaced.
     * populateChats clears and refills it.
     */
    private var chatList = ArrayList<Chat>()
    /**
     * Null until chatRoom runs. The history callbacks check it so that they subscribe only once.
     */
    private var subscription: ChatSubscription? = null

    /**
     * -1 means no download is waiting for the storage permission.
     */
    private var mDownloadFileAdapterPosition = -1

    /**
     * Built once per activity, connected once the history request has answered and disconnected
     * in onDestroy.
     */
    private val consumer = ActionCable.createConsumer(URI(BuildConfig.ACTION_URL))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Both presenters need their view before anything calls them.
        presenter.injectView(this)
        chatPresenter.injectView(this)

        channel = Gson().fromJson(intent.getStringExtra(KEY_CHANNEL), InboxChannel::class.java)
        tvTitle.text = channel.channelMember

        // stackFromEnd keeps a short conversation pinned to the bottom, next to the input.
        rvChat.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        mAdapter = ChatInAdapter(this, chatList, channel.memberImage, this)
        rvChat.adapter = mAdapter

        ibSendMessage.setOnClickListener { sendMessage() }
        // Only the keyboard's Send action is handled. Returning false for other actions lets the
        // default behaviour run.
        etMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                true
            } else {
                false
            }
        }
        ibAttachFile.setOnClickListener { pickFile() }

        // Whatever this request answers, its View callback below calls chatRoom.
        presenter.getChatHistory(mUserHolder.userid, channel.channelId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
        chatPresenter.safeDispose()
        // Closes the socket and the subscription that rides on it.
        consumer.disconnect()
    }

    /**
     * Subscribes to this conversation. The channel is marked read once connected and again after
     * each message that arrives while the screen is open.
     */
    private fun chatRoom() {
        val chatChannel = Channel(CHAT_CHANNEL)
        // The subscription carries the session token and this conversation's id as its params.
        chatChannel.addParam("auth_token", AppApplication.tokenHolder.token)
        chatChannel.addParam("id", channel.channelId)

        // create registers the subscription with the consumer. connect, called below once every
        // callback is set, opens the socket.
        val chatSubscription = consumer.subscriptions.create(chatChannel, ChatSubscription::class.java)
        subscription = chatSubscription
        chatSubscription
            .onConnected {
                Timber.d("cableDebug onConnected")
                markRead()
            }
            .onRejected { Timber.d("cableDebug onRejected") }
            .onReceived { data: JsonElement? ->
                Timber.d("cableDebug onReceived: $data")
                // Socket callbacks arrive off the main thread, so the list changes on the UI thread.
                val response: NewChatReponse = Gson().fromJson(data, NewChatReponse::class.java)
                // Only payloads with code 700 are added as messages; all others are logged and
                // dropped.
                if (response.code == 700) {
                    runOnUiThread {
                        addMessage(response)
                        markRead()
                    }
                }
            }
            .onDisconnected { Timber.d("cableDebug onDisconnected") }
            .onFailed { e: ActionCableException ->
                Timber.d("cableDebug onFailed: " + e.message)
                e.printStackTrace()
            }
        consumer.connect()
    }

    private fun markRead() {
        // Needs both a token and a subscription; if either is missing, nothing is sent.
        AppApplication.tokenHolder.token?.let { subscription?.readChannel(it, channel.channelId) }
    }

    private fun addMessage(response: NewChatReponse) {
        // Marks a message as the user's own when its sender id equals the signed-in user's id.
        val isOwner = response.senderId == mUserHolder.userid
        // The timestamp is the local time the message arrived, not a time taken from the payload.
        // The receiver is the clinician for the user's own messages; otherwise it is the user's
        // first name, or "" when that is unknown.
        val chat = Chat(
            0, channel.type, response.senderName, null, channel.channelMember, isOwner,
            response.messageContent, response.attachmentURLs ?: ArrayList(), response.senderName,
            if (isOwner) channel.channelMember else mUserHolder.userFirstName ?: "", dateTimeZFormat()
        )
        chatList.add(chat)
        // Hides the empty label. subscription is already set by now, so this call does not
        // subscribe again.
        displayEmptyView(false)
        // The new row is the last index. Example: with 4 messages, the new one lands at index 4,
        // only that row is inserted, and the list scrolls to it.
        mAdapter?.notifyItemInserted(chatList.size - 1)
        rvChat.scrollToPosition(chatList.size - 1)
    }

    /**
     * Empty input is ignored. The message is shown once the server sends it back on the socket.
     */
    private fun sendMessage() {
        val message = etMessage.text.toString()
        // isNotBlank also rejects text made only of whitespace, such as "   ".
        if (message.isNotBlank()) {
            subscription?.sendMessage(message)
            etMessage.setText("")
        }
    }

    private fun pickFile() {
        // Any MIME type is allowed. CATEGORY_OPENABLE limits the picker to content that can be
        // opened as a stream, which copyToCache needs.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_PICK_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick does not return RESULT_OK and is ignored.
        if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            // A missing uri and a failed copy both end in the same error message.
            val file = uri?.let { copyToCache(it) }
            if (file == null) {
                displayErrorMessage(R.string.error_choose_local_files)
            } else {
                // memberId falls back to an empty string when the channel has none.
                presenter.uploadChatAttachment(mUserHolder.userid, channel.memberId ?: "", file, channel.channelId)
            }
        }
    }

    /**
     * Copies the picked content into its own folder under cacheDir, keeping its display name, so
     * the upload sends the file under its real name. Returns null if it cannot be read.
     */
    private fun copyToCache(uri: Uri): File? {
        return try {
            var name: String? = null
            // The display name comes from the provider when it offers one. A missing column or an
            // empty cursor leaves name null.
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index != -1 && cursor.moveToFirst()) name = cursor.getString(index)
            }
            // A new timestamped folder for each pick stops two files with the same name from
            // overwriting each other.
            val folder = File(cacheDir, "Chat" + System.currentTimeMillis())
            folder.mkdirs()
            // name keeps only the last path segment, so the file lands directly in the new folder.
            // Example: "docs/report.pdf" becomes "report.pdf".
            val file = File(folder, File(name ?: uri.lastPathSegment ?: "attachment").name)
            // When the provider gives no stream, the method returns null and leaves the empty
            // folder behind.
            val input = contentResolver.openInputStream(uri) ?: return null
            // use closes both streams even if the copy throws. The exception is then caught below
            // and turned into null.
            input.use { inputStream ->
                FileOutputStream(file).use { outputStream -> inputStream.copyTo(outputStream) }
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues only for a granted request that has a download waiting. The row's holder is
        // looked up again by its position.
        if (requestCode == PERMISSIONS_DOWNLOAD_FILE && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED && mDownloadFileAdapterPosition != -1) {
            val viewHolder = rvChat.findViewHolderForAdapterPosition(mDownloadFileAdapterPosition)
            // The tap is replayed only when that row is on screen as a ChatLeftHolder; otherwise
            // nothing starts.
            if (viewHolder is ChatInAdapter.ChatLeftHolder) {
                viewHolder.callOnClickOfDownload(mDownloadFileAdapterPosition)
            }
        }
    }

    // ---------------- InboxPresenter.View

    override val context: Context
        get() = this

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * A failed history request still opens the socket, so live messages arrive even without the
     * history.
     */
    override fun internalServer() {
        llChat.setSnackBar(this.string_(R.string.error_internal_server))
        if (subscription == null) chatRoom()
    }

    override fun internetNotAvailable() {
        llChat.setSnackBar(this.string_(R.string.error_network))
        if (subscription == null) chatRoom()
    }

    /**
     * The inbox list callback has no use in a single conversation.
     */
    override fun populateChannels(channelList: ArrayList<InboxChannel>) {
    }

    override fun displayEmptyView(isShow: Boolean) {
        tvEmptyChat?.visibility = if (isShow) View.VISIBLE else View.GONE
        if (subscription == null) chatRoom()
    }

    override fun displayErrorMessage(message: Int) {
        llChat.setSnackBar(this.string_(message))
    }

    override fun displayMessage(message: String) {
        llChat.setSnackBar(message)
    }

    /**
     * Refills the shared list in place. Scrolling to the last index shows the newest message.
     */
    override fun populateChats(chatList: ArrayList<Chat>) {
        this.chatList.clear()
        this.chatList.addAll(chatList)
        displayEmptyView(this.chatList.isEmpty())
        mAdapter?.notifyDataSetChanged()
        rvChat.scrollToPosition(this.chatList.size - 1)
    }

    // ---------------- IncomingCallPresenter.View (attachments and downloads)

    override fun showChatImageInFullScreen(jsonImageList: String) {
        startActivity(ImageViewerActivity.newIntent(this, jsonImageList))
    }

    override fun showChatPDFDocumentInFullScreen(imageUrl: String) {
        startActivity(DownloadPreviewActivity.newIntent(this, this.string_(R.string.text_document), imageUrl))
    }

    override fun downloadFileFromUrl(url: String, position: Int, messageTimeStamp: String?) {
        // Downloads and cancels are handed to the call presenter, which reports back through the
        // callbacks below.
        chatPresenter.downloadFileFromUrlAndStore(url, position, messageTimeStamp)
    }

    override fun checkWritePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun cancelDownload(adapterPosition: Int) {
        chatPresenter.cancelDownloadFile(adapterPosition)
    }

    /**
     * The position is kept so the download can start once permission is granted. After a refusal
     * the dialog sends the user to the app's settings instead of asking again.
     */
    override fun requestWritePermissionForDownloadFile(adapterPosition: Int) {
        mDownloadFileAdapterPosition = adapterPosition
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(this.string_(R.string.text_permission))
                .setMessage(this.string_(R.string.text_write_permission))
                .setCancelable(false)
                .setPositiveButton(R.string.text_app_settings) { di, _ ->
                    di.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                .setNegativeButton(R.string.not_now) { di, _ -> di?.dismiss() }
                .show()
        } else {
            // The answer arrives in onRequestPermissionsResult with PERMISSIONS_DOWNLOAD_FILE.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_DOWNLOAD_FILE)
        }
    }

    override fun fileDownloadStart() {
        llChat.setSnackBar(this.string_(R.string.text_chat_file_downloading))
    }

    override fun fileDownloadProgress(position: Int, percentage: Int) {
        // post runs the change on the UI thread, and percentage goes to the adapter as the change
        // payload.
        rvChat.post { mAdapter?.notifyItemChanged(position, percentage) }
    }

    override fun fileDownloadSuccess() {
        llChat.setSnackBar(this.string_(R.string.text_chat_file_download_success))
    }

    override fun fileDownloadError(position: Int) {
        llChat.setSnackBar(this.string_(R.string.error_chat_failed_file_download))
    }

    override fun cancelDownloadUiUpdate(adapterPosition: Int) {
        rvChat.post { mAdapter?.notifyItemChanged(adapterPosition) }
    }

    override fun internalServerError() {
        // Handled like a history error, including the check that subscribes only once.
        internalServer()
    }

    override fun uploadFileError() {
        llChat.setSnackBar(this.string_(R.string.error_chat_file_upload))
    }

    // The call-only parts of the call presenter's view are not used by a conversation.
    override fun populateChatData(chatListData: ArrayList<AppointmentChatModel>?) {}
    override fun populateAttachedFileInView(fileUrl: String) {}
    override fun showCallSummary(summaryObject: JsonElement?) {}
    override fun dismissCallSummary() {}
    override fun appointmentExtended(message: String) {}
    override fun displayExtendTimeError(message: String) {}

    companion object {
        private const val KEY_CHANNEL = "KEY_CHANNEL"
        private const val CHAT_CHANNEL = "MessageChannel"
        private const val REQUEST_PICK_FILE = 4
        /**
         * These request codes only need to differ from each other within this activity.
         */
        private const val PERMISSIONS_DOWNLOAD_FILE = 2000

        /**
         * The channel travels as JSON, to be parsed back with Gson in onCreate.
         */
        fun newIntent(context: Context, channelJson: String): Intent =
            Intent(context, ChatActivity::class.java)
                .putExtra(KEY_CHANNEL, channelJson)
                .putExtra("KEY_BACK_ENABLE", true)
    }
}
