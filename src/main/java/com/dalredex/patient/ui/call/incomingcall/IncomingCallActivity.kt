/*
 * Runs the patient side of a consultation call, from the waiting room to the end of the call. An
 * ActionCable waiting-room subscription comes first. Once the OpenTok session delivers the
 * doctor's stream, connectPatient publishes the local camera and microphone (audio only for
 * "phone_call" appointments), subscribes to the remote stream and signals the call duration.
 * During the call the session's signals carry chat messages ("chat") and consent or duration
 * messages ("other"). A CountDownTimer drives the extend button and ends the call, and the
 * presenter performs the network work. The callRunning flag makes disconnectSession act once, and
 * noNeedToCallPip decides when leaving the app enters picture-in-picture.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Rational
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.dateTimeGMT
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.mGetDistanceInMeters
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.setSnackBarSucess
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.timestamp
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentChatModel
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.call.chat.ChatAdapter
import com.dalredex.patient.ui.call.model.CallSession
import com.dalredex.patient.ui.call.model.ChatMessage
import com.dalredex.patient.ui.call.model.ChatMessageContent
import com.dalredex.patient.ui.call.model.OtherMessage
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.jakewharton.rxbinding2.view.RxView
import com.opentok.android.AudioDeviceManager
import com.opentok.android.BaseAudioDevice
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit

import io.reactivex.rxkotlin.addTo

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.net.URISyntaxException
import java.net.URLConnection
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_incoming_call.*

import timber.log.Timber

/**
 * The constructor is declared to throw URISyntaxException because the consumer field builds a
 * java.net.URI from BuildConfig.ACTION_URL while the activity is constructed. A malformed URL
 * therefore fails at construction, before onCreate runs.
 */
class IncomingCallActivity @Throws(URISyntaxException::class)
constructor() : BaseActivity(), Session.SessionListener, PublisherKit.PublisherListener, IncomingCallPresenter.View,
        Session.SignalListener, Session.ReconnectionListener, SubscriberKit.VideoListener {

    /**
     * Besides returning the layout, this tints the status bar with a half-transparent white (alpha
     * 0x80) every time the layout id is requested.
     */
    override fun getLayoutResId(): Int {
        statusBarColor(this, Color.parseColor("#80FFFFFF"))
        return R.layout.activity_incoming_call
    }

    @Inject
    lateinit var presenter: IncomingCallPresenter
    /**
     * While this is true, onUserLeaveHint will not enter picture-in-picture. It starts true,
     * becomes false in onStreamReceived and in onActivityResult, and is set back to true while the
     * attachment picker is opened and once the call is disconnected.
     */
    private var noNeedToCallPip: Boolean = true
    /**
     * This is true until the first disconnectSession, which clears it. Every later
     * disconnectSession call is then a no-op, and onDestroy checks it so it does not disconnect a
     * session that has already ended.
     */
    private var callRunning = true
    /**
     * Only the first opening of the chat panel asks the presenter for the stored chat history.
     * Later openings reuse the list already in memory.
     */
    private var isChatFirstTime = true
    /**
     * This holds the OpenTok session id and token, the doctor's name and photo, and the
     * subscription limits. It stays null until assigned from outside this class, and initSession,
     * connectPatient and the extend checks all read it through safe calls.
     */
    var callSession: CallSession? = null
    private var imagePickerHelper: ImagePickerHelper? = null
    private var mSession: Session? = null
    private var mPublisher: Publisher? = null
    private var mNotificationBuilder: NotificationCompat.Builder? = null
    private var mSubscriber: Subscriber? = null
    private var mChatAdapter: ChatAdapter? = null
    /**
     * This counts chat signals received while the panel is closed. Opening or closing the panel
     * resets it to 0, and showCounter mirrors it in the badge.
     */
    private var mUnreadCounter: Int = 0
    /**
     * This is the remote stream from the latest onStreamReceived. connectPatient uses it to build
     * the subscriber.
     */
    private var stream: Stream? = null
    private var cameraDevice: CameraDevice? = null
    private var cameraCaptureSessions: CameraCaptureSession? = null
    /**
     * On the request-code-1 path this is the picked image file. Inside PhotosAsyncTask it is
     * instead the newly created cache folder that receives the copied photo.
     */
    private var pickedFile: File? = null
    /**
     * This flips to true after the first attachment is sent, so the attachment analytics event
     * fires once per activity instance.
     */
    private var isFirstTimeAttachedFile: Boolean = false
    private var mAnalytics: Analytics? = null

    /**
     * This is set when the doctor's stream arrives. onDestroy then disconnects even if mSession
     * were null.
     */
    private var isCallAccepted = false
    /**
     * While this is false, each incoming chat signal raises the unread counter.
     */
    private var isChatOpened = false

    lateinit var appointment: Appointment

    /**
     * Both mute buttons share this flag, so muting from the video controls and unmuting from the
     * phone controls stay consistent.
     */
    private var audioMuted = false
    /**
     * Judged by handleViewClicks, false means the call controls are currently showing. A tap on
     * the remote video with false hides them and sets true, and a tap with true shows them again.
     * showCounter sets false after animating them in.
     */
    var callOptionVisible = true
    /**
     * This is the backing list handed to ChatAdapter. Sent, received and attached messages are
     * appended here even before the adapter exists, and history rows from populateChatData are
     * appended after any messages already present.
     */
    private var chatList = ArrayList<ChatMessage>()
    /**
     * This makes the chat-usage analytics event fire only for the first message sent.
     */
    private var isAnalyticsCalledForChat: Boolean = false
    /**
     * This is the chat row whose download is waiting on the write-storage permission. The value -1
     * means none is pending, and downloadFileAndUpdateViewHolderItem ignores -1.
     */
    private var mDownloadFileAdapterPosition = -1

    override fun internetNotAvailable() {
        setSnackBar(flCallScreen, string_(this, R.string.error_network))
    }

    override fun fileDownloadError(position: Int) {
        setSnackBar(flCallScreen, string_(this, R.string.error_chat_failed_file_download))
    }

    override fun fileDownloadStart() {
        setSnackBar(flCallScreen, string_(this, R.string.text_chat_file_downloading))
    }

    override fun fileDownloadSuccess() {
        setSnackBar(flCallScreen, string_(this, R.string.text_chat_file_download_success))
    }

    /**
     * The chat adapter calls this through the View interface. The row position and the message
     * timestamp are passed through so the presenter can report progress against that row.
     */
    override fun downloadFileFromUrl(url: String, position: Int, messageTimeStamp: String?) {
        presenter.downloadFileFromUrlAndStore(url, position, messageTimeStamp)
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun internalServerError() {
        setSnackBar(flCallScreen, string_(this, R.string.error_internal_server))
    }

    /**
     * The presenter calls this after an upload succeeds. The returned URL becomes an image chat
     * message, which is sent to the doctor as a "chat" signal and shown locally as a non-remote
     * row.
     */
    override fun populateAttachedFileInView(fileUrl: String) {
        val imageChatMessage = ChatMessageContent(fileUrl, CHAT_CONTENT_TYPE_IMAGE, System.currentTimeMillis().toString(), false)
        val chatMessage = ChatMessage(imageChatMessage, false)
        // Only the content object is serialised. The remote/local flag is decided by the receiver,
        // which in showMessage is the sender's connection check.
        val jsonString = Gson().toJson(chatMessage.messageContent)

        // With no session the signal is silently skipped, but the message is still appended and
        // shown locally.
        mSession?.sendSignal(SIGNAL_CHAT, jsonString)
        chatList.add(chatMessage)
        mChatAdapter?.notifyDataSetChanged()
        rvChats.scrollToPosition(chatList.size - 1)
        if (!isFirstTimeAttachedFile) {
            captureAnalyticsForAttachmentSend()
            isFirstTimeAttachedFile = true
        }
    }

    override fun uploadFileError() {
        setSnackBar(flCallScreen, string_(this, R.string.error_chat_file_upload))
    }

    override fun displayMessage(message: String) {
        setSnackBar(flCallScreen, message)
    }

    /**
     * Whichever extend button is visible is hidden, so after a failed extension it does not
     * reappear until the next 00:59 tick of reverseTimer.
     */
    override fun displayExtendTimeError(message: String) {
        setSnackBar(flCallScreen, message)
        if (tvCallExtend.visibility == View.VISIBLE) gone(tvCallExtend)
        if (tvPhoneCallExtend.visibility == View.VISIBLE) gone(tvPhoneCallExtend)
    }

    /**
     * This is created while the activity is constructed on the main thread, so posted runnables
     * run there. onDestroy clears it, which drops a pending delayed disconnect.
     */
    var handler: Handler = Handler()

    /**
     * This is used as the title of the ongoing-call notification posted from onStreamReceived.
     */
    var mDoctorName = "CareConnect"

    companion object {
        const val KEY_APPOINTMENT = "KEY_APPOINTMENT"

        /**
         * Signals of this type are received but ignored in onSignalReceived.
         */
        const val SIGNAL_TYPE = "text-signal"
        const val SIGNAL_CHAT = "chat"
        const val SIGNAL_OTHER = "other"

        const val OTHER_CONTENT_TYPE_RECORDING = "recording"
        const val OTHER_CONTENT_TYPE_SCREENSHOT = "screenshot"
        const val OTHER_CONTENT_TYPE_APPOINTMENT = "appointment_duration"

        const val OTHER_SCREENSHOT_DATA_ACCEPTED = "accepted"
        const val OTHER_SCREENSHOT_DATA_CANCEL = "cancel"

        const val OTHER_APPOINTMENT_TIME_START_CALL = "start_call"
        const val OTHER_APPOINTMENT_TIME_EXTEND = "extend"

        const val PERMISSIONS_DOWNLOAD_FILE = 2000
        const val PERMISSIONS_WRITE_STORAGE = 1999

        const val CHAT_CONTENT_TYPE_TEXT = "text"
        const val CHAT_CONTENT_TYPE_IMAGE = "image"
        /**
         * This is shared by every instance. It is true only between posting the ongoing-call
         * notification and deleting it or destroying the activity.
         */
        var isVideoCallOnGoing = false
        const val mNotificationChannelId = "AllDayDr"
        const val mNotificationId = 12345
        /**
         * These values are passed to presenter.saveCallLog to mark the start (connectPatient) and
         * the end (manualFinishCall) of the call.
         */
        const val START = "start"
        const val FINISH = "finish"

        /**
         * The appointment travels as the KEY_APPOINTMENT extra. Without it, onCreate removes the
         * call notification and finishes at once.
         */
        fun newIntent(context: Context, appointment: Appointment): Intent {
            val newIntent = Intent(context, IncomingCallActivity::class.java)
            newIntent.putExtra(KEY_APPOINTMENT, appointment)
            newIntent.putExtra("KEY_BACK_ENABLE", true)
            return newIntent
        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternet isConnected $isInternetConnected")
    }

    /**
     * Injection must come before presenter.injectView, since the presenter field is only set by
     * the component.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)

        // The ongoing-call notification's PendingIntent targets this activity with no extras. If
        // that tap creates a fresh instance, this branch clears the notification and closes it.
        if (!intent.hasExtra(KEY_APPOINTMENT)) {
            deleteVideoCallNotification()
            finish()
        } else {
            // The cast throws if the extra is not an Appointment. Every later use of the lateinit
            // appointment depends on this assignment.
            appointment = intent.extras?.get(KEY_APPOINTMENT) as Appointment
            visible(progressCall)
            gone(tvTitle)
            // The call spinner stays visible and the title hidden until onStreamReceived hides
            // progressCall.
            handleWaitingSocket()
        }
    }

    /**
     * Only the stored intent is replaced. The appointment read in onCreate is not refreshed from
     * the new extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * The toolbar's home action disconnects and returns to the sessions list. If disconnectSession
     * already ran, the callRunning guard makes this do nothing, so no navigation happens either.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item != null && item.itemId == android.R.id.home) {
            disconnectSession(true)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so the call screen cannot be
     * returned to.
     */
    private fun intentToAppointment() {
        val intent = MySessionsActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun disconnectConsumer() {
        consumer.disconnect()
    }

    /**
     * A session is torn down here if one was started and not already ended. Removing
     * handler callbacks stops the delayed disconnect from onStreamDropped running after destroy.
     * The location client exists only once a session was delivered, hence the safe call.
     */
    override fun onDestroy() {
        isVideoCallOnGoing = false
        if (callRunning && (isCallAccepted || mSession != null)) {
            isCallAccepted = false
            // The default argument means no navigation here, because the activity is already being
            // destroyed.
            disconnectSession()
        }
        super.onDestroy()
        deleteVideoCallNotification()

        countDownTimer?.cancel()
        presenter.safeDispose()
        disconnectConsumer()
        handler.removeCallbacksAndMessages(null)
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    /**
     * Picture-in-picture is entered only for non-phone appointments after the doctor's stream has
     * arrived, not while the attachment picker is open, and only on Android O or later. Controls
     * are hidden first so the small window shows only video.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!(appointment.appointmentType == "phone_call") && !noNeedToCallPip) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hideShowPIPControls(false)

                val builder = PictureInPictureParams.Builder()
                // The aspect ratio copies the remote video container. For example, a 1080×1920
                // container gives 1080/1920.
                val rational = Rational(cameraContainerActive.width,
                        cameraContainerActive.height)
                builder.setAspectRatio(rational)
                enterPictureInPictureMode(builder.build())
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean,
                                               newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (!isInPictureInPictureMode) {  // Means user have come back from PIP mode
            hideShowPIPControls(true)
        } else {
            hideShowPIPControls(false)
        }
    }

    /**
     * In normal mode the local preview is drawn above the remote video and the controls show. In
     * picture-in-picture the order flips so the doctor's video is on top and the controls are
     * gone. Both views are cast to GLSurfaceView.
     */
    private fun hideShowPIPControls(isShow: Boolean) {
        mPublisher?.let { (it.view as GLSurfaceView).setZOrderOnTop(isShow) }
        mSubscriber?.let { (it.view as GLSurfaceView).setZOrderOnTop(!isShow) }
        rlContentActions.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Connecting alone does nothing visible. Publishing waits for the doctor's stream in
     * onStreamReceived.
     */
    override fun onConnected(session: Session?) {
        Timber.d("WhatCalled onConnected")
    }

    /**
     * A session ending from the remote side returns the user to the sessions list. After a local
     * decline, callRunning is already false, so this callback does not override manualFinishCall's
     * navigation.
     */
    override fun onDisconnected(session: Session?) {
        Timber.d("WhatCalled onDisconnected")
        disconnectSession(true)
    }

    /**
     * This is the moment the doctor joins. The spinner is hidden, picture-in-picture becomes
     * allowed, the ongoing-call notification is posted and the patient's media is connected.
     */
    override fun onStreamReceived(session: Session?, stream: Stream?) {
        Timber.d("WhatCalled onStreamReceived")
        gone(progressCall)
        noNeedToCallPip = false
        isCallAccepted = true
        createVideoCallNotification(mDoctorName)
        this.stream = stream
        // A later stream replaces this.stream, but connectPatient subscribes only while
        // mSubscriber is still null.
        connectPatient()
    }

    /**
     * Leaving is delayed by 2 seconds (2000 ms), and then the user returns to the sessions list.
     * If onDestroy clears the handler first, the runnable never runs.
     */
    override fun onStreamDropped(session: Session?, stream: Stream?) {
        Timber.d("WhatCalled onStreamDropped")
        handler.postDelayed(object : Runnable {
            override fun run() {
                disconnectSession(true)
            }
        }, 2000)
    }

    /**
     * Only errors whose message mentions the network connection reach the user as a toast. Every
     * other session error is only logged.
     */
    override fun onError(session: Session?, e: OpentokError?) {
        Timber.d("WhatCalled onError: " + e?.message)
        if (e?.message?.contains("Check the network connection") == true) {
            Toast.makeText(this, string_(this, R.string.error_network), Toast.LENGTH_LONG).show()
        }
    }

    override fun onReconnecting(session: Session?) {
        Timber.d("WhatCalled onReconnecting")
    }

    override fun onReconnected(session: Session?) {
        Timber.d("WhatCalled onReconnected")
    }

    override fun onStreamCreated(publisherKit: PublisherKit?, stream: Stream?) {
        Timber.d("WhatCalled Publish onStreamCreated")
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit?, stream: Stream?) {
        Timber.d("WhatCalled Publish onStreamDestroyed")
    }

    override fun onError(publisherKit: PublisherKit?, e: OpentokError?) {
        Timber.d("WhatCalled Publish onError: " + e?.message)
    }


    override fun onVideoDataReceived(subscriberKit: SubscriberKit?) {
        Timber.d("WhatCalled onVideoDataReceived")
    }

    /**
     * An overlay covers the remote view while the doctor's video is off, and onVideoEnabled
     * removes it.
     */
    override fun onVideoDisabled(subscriberKit: SubscriberKit?, string: String?) {
        Timber.d("WhatCalled onVideoDisabled")
        visible(flVideoDisabled)
    }

    override fun onVideoEnabled(subscriberKit: SubscriberKit?, string: String?) {
        Timber.d("WhatCalled onVideoEnabled")
        gone(flVideoDisabled)
    }

    override fun onVideoDisableWarning(subscriberKit: SubscriberKit?) {
        Timber.d("WhatCalled onVideoDisableWarning")
    }

    override fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit?) {
        Timber.d("WhatCalled onVideoDisableWarningLifted")
    }

    /**
     * This exposes the activity as the Context the presenter's View interface asks for.
     */
    override val context: Context
        get() = this

    // Remaining call time in milliseconds
    var countdownPeriod: Long = 0
    /**
     * reverseTimer cancels any running timer before building a new one from countdownPeriod.
     * onTick writes the remaining time back to countdownPeriod, so a restart resumes from where
     * the old timer stopped.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * This counts successful extensions in this activity. The extend clicks compare it with
     * subscription.maxUsageCount to decide when the chargeable dialog appears.
     */
    var extendUsageCount = 0

    /**
     * The presenter calls this after a successful extension. The count is raised, the doctor is
     * told through an "other" signal with time "extend" and appointment.duration, and the extend
     * button is made clickable again but hidden.
     */
    override fun appointmentExtended(message: String) {
        extendUsageCount += 1
        sendStartOrExtendCallDuration(appointment.duration, false)
        setSnackBarSucess(flCallScreen, message)
        if (appointment.appointmentType == "phone_call") {
            tvPhoneCallExtend.isClickable = true
            gone(tvPhoneCallExtend)
        } else {
            tvCallExtend.isClickable = true
            gone(tvCallExtend)
        }
        captureAnalyticsEvent()
    }

    private fun captureAnalyticsEvent() {
        val bundle = Bundle()
        bundle.putString("is_extended", "yes")
        mAnalytics?.captureEvent("extend_video_call", bundle)
    }

    override fun onSignalReceived(session: Session?, type: String?, data: String?, connection: Connection?) {
        // Verify that this signal wasn't sent from your connection:
        if (connection != mSession?.connection && type != null) {
            // Signals from this device's own connection, and signals with no type, were already
            // filtered out above.
            when (type) {
                SIGNAL_CHAT -> {
                    // The badge is refreshed even when the chat is open, where the counter stays 0
                    // and the badge stays hidden.
                    if (!isChatOpened) mUnreadCounter++
                    showCounter()
                    // The second argument is always true here, because the enclosing check already
                    // excluded this device's own connection. A null data payload throws at the !!.
                    showMessage(data!!, connection != mSession?.connection)
                }
                SIGNAL_OTHER -> {
                    // The payload is parsed as OtherMessage. Only the screenshot and recording
                    // content types open a dialog, and other types, such as duration messages, are
                    // ignored.
                    val otherChatData = Gson().fromJson(data, OtherMessage::class.java)
                    when (otherChatData.contentType) {
                        OTHER_CONTENT_TYPE_SCREENSHOT -> showScreenShotPermissionDialog()
                        OTHER_CONTENT_TYPE_RECORDING -> showCallReordingPermissionDialog()
                    }
                }
                SIGNAL_TYPE -> {
                }
                else -> {
                }
            }
        }
    }

    /**
     * The screenshot and recording dialogs share this field, so a new consent request always
     * dismisses the one still on screen.
     */
    private var saveDialog: AlertDialog? = null
    /**
     * This asks the patient to allow recording and answers the doctor with an "other" signal of
     * type "recording", with data "cancel" for No and "accepted" for Yes. The title string and the
     * analytics event are the ones used for screenshots.
     */
    private fun showCallReordingPermissionDialog() {
        // Close if any other dialog is opened
        if (saveDialog != null && saveDialog!!.isShowing) {
            saveDialog?.dismiss()
        }

        val mBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        mBuilder.setTitle(string_(this, R.string.dialog_screenshot_permission_title))
        mBuilder.setMessage(string_(this, R.string.dialog_recording_permission_title))
        mBuilder.setNegativeButton(R.string.dialog_screenshot_permission_no) { di, _ ->
            // Send signal to doctor about recording preference
            val jsonObject = JsonObject()
            jsonObject.addProperty(ApiKeys.keyType, OTHER_CONTENT_TYPE_RECORDING)
            jsonObject.addProperty(ApiKeys.keyData, OTHER_SCREENSHOT_DATA_CANCEL)
            mSession?.sendSignal(SIGNAL_OTHER, jsonObject.toString())
            captureAnalyticsForScreenshot(true)
            di?.dismiss()
        }
        mBuilder.setPositiveButton(R.string.dialog_screenshot_permission_yes) { di, _ ->
            // Send signal to doctor about recording preference
            val jsonObject = JsonObject()
            jsonObject.addProperty(ApiKeys.keyType, OTHER_CONTENT_TYPE_RECORDING)
            jsonObject.addProperty(ApiKeys.keyData, OTHER_SCREENSHOT_DATA_ACCEPTED)
            mSession?.sendSignal(SIGNAL_OTHER, jsonObject.toString())
            captureAnalyticsForScreenshot(false)
            di?.dismiss()
        }
        saveDialog = mBuilder.show()
    }

    /**
     * Example: with mUnreadCounter 3 the badge shows "3", the controls animate in and
     * callOptionVisible becomes false. With 0 the badge is hidden and the controls are left as
     * they are. The phone layout and the video layout each have their own badge.
     */
    private fun showCounter() {
        if (appointment.appointmentType == "phone_call") {
            tvPhoneCounter.visibility = if (mUnreadCounter != 0) View.VISIBLE else View.GONE
            tvPhoneCounter.text = mUnreadCounter.toString()
            if (mUnreadCounter != 0) {
                callOptionAnimationShow()
                callOptionVisible = false
            }
        } else {
            tvCounter.visibility = if (mUnreadCounter != 0) View.VISIBLE else View.GONE
            tvCounter.text = mUnreadCounter.toString()
            if (mUnreadCounter != 0) {
                callOptionAnimationShow()
                callOptionVisible = false
            }
        }
    }

    /**
     * The session is built from the app's OpenTok key and callSession's sessionId, then connected
     * with its token. Session and reconnection listeners are attached before connect so the
     * connect and stream callbacks reach this activity.
     */
    internal fun initSession() {
        val builder = Session.Builder(this, string_(this, R.string.TOK_BOX_KEY), callSession?.sessionId)
        mSession = builder.build()
        mSession?.setSessionListener(this)
        mSession?.setReconnectionListener(this)
        mSession?.connect(callSession?.token)
        mSession?.setSignalListener(this)
    }

    /**
     * Every click subscription is added to presenter.disposables, so presenter.safeDispose in
     * onDestroy ends them. Most handlers use throttleFirst(1000 ms), which ignores further taps
     * within a second of the first.
     */
    internal fun handleViewClicks() {
        // A tap on the remote video toggles the camera, mute and chat controls. Hiding uses
        // zero-length animations whose end listener sets each view to gone.
        RxView.clicks(cameraContainerActive)
                .subscribe {
                    if (!callOptionVisible) {
                        callOptionVisible = true
                        ivCallChangeCamera.animate().translationY(ivCallChangeCamera.height.toFloat()).alpha(0.0f).setDuration(0)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        gone(ivCallChangeCamera)
                                    }
                                })
                        ivCallMute.animate().translationY(ivCallMute.height.toFloat()).alpha(0.0f).setDuration(0)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        gone(ivCallMute)
                                    }
                                })
                        relChat.animate().translationY(relChat.height.toFloat()).alpha(0.0f).setDuration(0)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        gone(relChat)
                                    }
                                })
                    } else {
                        callOptionVisible = false
                        visible(ivCallChangeCamera)
                        visible(ivCallMute)
                        visible(relChat)
                    }
                }
                .addTo(presenter.disposables)

        // Opening chat resets the unread badge, loads history the first time, and hides the local
        // preview. Its GLSurfaceView is drawn on top and would otherwise cover the chat panel.
        RxView.clicks(ivCallChat).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            isChatOpened = true
            mUnreadCounter = 0
            showCounter()
            showChats(true, isChatFirstTime)
            isChatFirstTime = false
            if (mPublisher?.view is GLSurfaceView) {
                (mPublisher?.view as GLSurfaceView).setZOrderOnTop(false)
                mPublisher?.view?.let { gone(it) }
            }
        }.addTo(presenter.disposables)

        RxView.clicks(ivPhoneCallChat).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            isChatOpened = true
            mUnreadCounter = 0
            showCounter()
            showChats(true, isChatFirstTime)
            isChatFirstTime = false
            if (mPublisher?.view is GLSurfaceView) {
                (mPublisher?.view as GLSurfaceView).setZOrderOnTop(false)
                mPublisher?.view?.let { gone(it) }
            }
        }.addTo(presenter.disposables)

        // Closing chat hides the keyboard and puts the local preview back on top.
        RxView.clicks(closeChat).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            hideKeyboard(this, currentFocus)
            isChatOpened = false
            mUnreadCounter = 0
            showCounter()
            showChats(false, false)
            if (mPublisher?.view is GLSurfaceView) {
                (mPublisher?.view as GLSurfaceView).setZOrderOnTop(true)
                mPublisher?.view?.let { visible(it) }
            }
        }.addTo(presenter.disposables)

        // disconnectSession runs first so callRunning is false. The later onDisconnected callback
        // then does nothing, and manualFinishCall chooses the next screen.
        RxView.clicks(ivCallDecline).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            disconnectSession()
            manualFinishCall()
        }.addTo(presenter.disposables)

        RxView.clicks(ivPhoneCallDecline).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            disconnectSession()
            manualFinishCall()
        }.addTo(presenter.disposables)

        // When the subscription sets maxUsageCount and the extensions already used reach it, the
        // chargeable dialog appears instead. For example, with a maximum of 2, the third tap opens
        // the dialog. Without a subscription or a maximum, extension is requested directly, and
        // the button stays unclickable until appointmentExtended.
        RxView.clicks(tvCallExtend).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            if (callSession?.subscription != null && callSession?.subscription!!.maxUsageCount != null) {
                val usageCount = callSession?.subscription!!.maxUsageCount!!

                if (usageCount <= extendUsageCount) {
                    chargeableAppointmentDialog()
                    return@subscribe
                }
            }
            tvCallExtend.isClickable = false
            presenter.extendAppointment(appointment.appointmentId)
        }.addTo(presenter.disposables)

        RxView.clicks(tvPhoneCallExtend).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            if (callSession?.subscription != null && callSession?.subscription!!.maxUsageCount != null) {
                val usageCount = callSession?.subscription!!.maxUsageCount!!

                if (usageCount <= extendUsageCount) {
                    chargeableAppointmentDialog()
                    return@subscribe
                }
            }


            tvPhoneCallExtend.isClickable = false
            presenter.extendAppointment(appointment.appointmentId)
        }.addTo(presenter.disposables)

        RxView.clicks(ivCallChangeCamera).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            mPublisher?.cycleCamera()
        }.addTo(presenter.disposables)

        // Muting stops sending the microphone through publishAudio rather than touching the device
        // audio. The icon shows the new state.
        RxView.clicks(ivCallMute).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(
                {
                    if (audioMuted) {
                        audioMuted = false
                        mPublisher?.publishAudio = true
                        ivCallMute.setImageResource(R.drawable.ic_unmute)
                    } else {
                        audioMuted = true
                        mPublisher?.publishAudio = false
                        ivCallMute.setImageResource(R.drawable.ic_mute)
                    }
                }
        ).addTo(presenter.disposables)

        RxView.clicks(ivPhoneCallMute).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(
                {
                    if (audioMuted) {
                        audioMuted = false
                        mPublisher?.publishAudio = true
                        ivPhoneCallMute.setImageResource(R.drawable.ic_unmute_audio)
                    } else {
                        audioMuted = true
                        mPublisher?.publishAudio = false
                        ivPhoneCallMute.setImageResource(R.drawable.ic_mute_audio)
                    }
                }
        ).addTo(presenter.disposables)


        // This lets the local preview be dragged within parentContainer.
        publisherContainer.setOnTouchListener(OnDragTouchListener(publisherContainer, parentContainer))
        // updateLocation must run first, because startFgLocationUpdates dereferences the client
        // and callback it creates with !!.
        updateLocation()
        startFgLocationUpdates()
        imagePickerHelper = ImagePickerHelper(this as AppCompatActivity)

    }

    /**
     * The cancel-appointment layout is reused to warn that the extension will be charged. The
     * price comes from subscription.exceededFairUsagePrice. Yes disables the matching extend
     * button and requests the extension, and the dialog cannot be dismissed by tapping outside it.
     */
    private fun chargeableAppointmentDialog() {
        val view = View.inflate(this, R.layout.dialog_cancel_appointment, null)
        val cancelAppointmentDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        cancelAppointmentDialog.setView(view)

        view.findViewById<TextView>(R.id.cancelAppointHeader).text = string_(this, R.string.chargeable_appointment)
        view.findViewById<TextView>(R.id.cancelAppointInfo).text = String.format(string_(this, R.string.chargeable_appointment_info), callSession?.subscription?.exceededFairUsagePrice)


        view.findViewById<TextView>(R.id.cancelAppointNo).setOnClickListener {
            cancelAppointmentDialog.dismiss()
        }

        view.findViewById<TextView>(R.id.cancelAppointYes).setOnClickListener {
            if (appointment.appointmentType == "phone_call") {
                tvPhoneCallExtend.isClickable = false
            } else {
                tvCallExtend.isClickable = false
            }

            presenter.extendAppointment(appointment.appointmentId)
            cancelAppointmentDialog.dismiss()
        }

        // show alert dialog
        cancelAppointmentDialog.setCancelable(false)
        cancelAppointmentDialog.show()
    }

    /**
     * Each control is moved back to its place at once with zero duration. Its end listener then
     * makes it visible and fades alpha from 0 to 1 over 1000 ms.
     */
    internal fun callOptionAnimationShow() {
        val changeCamera = ivCallChangeCamera.animate().translationY(0f).alpha(1.0f).setDuration(0)
        changeCamera.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visible(ivCallChangeCamera)
                val fadeAnim = ObjectAnimator.ofFloat(ivCallChangeCamera, "alpha", 0f, 1f)
                fadeAnim.duration = 1000
                fadeAnim.start()
            }
        })

        val mute = ivCallMute.animate().translationY(0f).alpha(1.0f).setDuration(0)
        mute.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visible(ivCallMute)
                val fadeAnim = ObjectAnimator.ofFloat(ivCallMute, "alpha", 0f, 1f)
                fadeAnim.duration = 1000
                fadeAnim.start()
            }
        })

        val chat = relChat.animate().translationY(0f).alpha(1.0f).setDuration(0)
        chat.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visible(relChat)
                val fadeAnim = ObjectAnimator.ofFloat(relChat, "alpha", 0f, 1f)
                fadeAnim.duration = 1000
                fadeAnim.start()
            }
        })


    }

    /**
     * etChat is disabled while the panel is hidden, so the keyboard cannot type into an invisible
     * field.
     */
    private fun showChats(isShow: Boolean, chatFirstTime: Boolean) {
        rlTextChat.visibility = if (isShow) View.VISIBLE else View.GONE
        etChat.isEnabled = isShow

        if (chatFirstTime) {
            presenter.chatHistory(appointment.appointmentId)
        }
    }

    /**
     * Each history row becomes a chat message. A direction other than "left" marks it remote,
     * missing data becomes "" and a missing type becomes "text". A new adapter is built on every
     * call.
     */
    override fun populateChatData(chatList: ArrayList<AppointmentChatModel>?) {
        if (chatList != null && chatList.size > 0) {
            for (aChatList in chatList) {
                val remote = !(aChatList.messageDisplayDirectionForDr.equals("left"))
                this.chatList.add(ChatMessage(ChatMessageContent(aChatList.messageData
                        ?: "", aChatList.messageType
                        ?: "text", aChatList.dateTime, false),
                        remote))
            }

            for (aChat in this.chatList) {
                Timber.d("ChatListData:: ${aChat.isRemote} , ${aChat.messageContent.textData} , ${aChat.messageContent.textDataType}")
            }
        }

        mChatAdapter = ChatAdapter(this.chatList, this)
        val mLayoutManager = LinearLayoutManager(this)
        // stackFromEnd keeps the newest messages at the bottom when the list is shorter than the
        // screen.
        mLayoutManager.stackFromEnd = true
        rvChats.layoutManager = mLayoutManager
        rvChats.adapter = mChatAdapter
        rvChats.scrollToPosition(this.chatList.size - 1)

        // The send action, the attachment button and the send button are wired only here. Sending
        // becomes possible only once history has been delivered to populateChatData.
        etChat.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = v?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                sendMessage()
                return@OnEditorActionListener true
            }
            false
        })

        // Picking an attachment first needs WRITE_EXTERNAL_STORAGE. noNeedToCallPip is raised so
        // leaving for the picker does not enter picture-in-picture.
        ibSendAttachment.setOnClickListener {
            noNeedToCallPip = true
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.selectOptionCameraOrOtherFromVideoCall()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_WRITE_STORAGE)
            }
        }

        ibSendText.setOnClickListener {
            sendMessage()
        }
    }

    /**
     * A grant on the storage request opens the picker. A grant on the download request resumes the
     * pending row's download. Denials do nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_WRITE_STORAGE -> {
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    noNeedToCallPip = true
                    imagePickerHelper?.selectOptionCameraOrOtherFromVideoCall()
                }
            }
            PERMISSIONS_DOWNLOAD_FILE -> {
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFileAndUpdateViewHolderItem()
                }
            }
        }
    }

    /**
     * Any returned result makes picture-in-picture allowed again. Request code 1 handles a picked
     * image through imageUri, and code 4 handles a picked file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        noNeedToCallPip = false
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    imageUri = data!!.data!!
                    // Content URIs from the Google Photos app are copied into the cache by
                    // PhotosAsyncTask, which uploads the copy itself. That is why this path
                    // returns early.
                    if (imageUri.toString().contains("content://com.google.android.apps.photos")) {
                        PhotosAsyncTask().execute()
                        return
                    }
                    val path = getPath(this, imageUri)
                    pickedFile = File(path)
                    presenter.uploadChatAttachment(appointment.appointmentId, pickedFile!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    displayMessage(string_(this, R.string.text_error_invalid_google_pic))
                }
            }
            4 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    val uri = data?.data!!
                    val fullPath = getPath(this, uri)
                    // A null path, or a name whose guessed type starts with "video", is refused
                    // without uploading. For example, "clip.mp4" is refused and "report.pdf" is
                    // uploaded.
                    if (fullPath == null || isVideoFile(fullPath)) {
                        displayMessage(string_(this, R.string.error_choose_local_files))
                        return
                    }
                    val file = File(fullPath)
                    presenter.uploadChatAttachment(appointment.appointmentId, file)
                } catch (e: Exception) {
                    e.printStackTrace()
                    uploadFileError()
                }

            }
        }
    }

    /**
     * The type is guessed from the file name's extension only. An unknown extension gives null,
     * which counts as not a video.
     */
    private fun isVideoFile(path: String): Boolean {
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    /**
     * Any non-empty text is sent, including text that is only spaces. The message is added locally
     * as non-remote, the field is cleared and the list scrolls to it.
     */
    private fun sendMessage() {
        val message = etChat.text.toString()
        if (message.isNotEmpty()) {
            val textChatMessage = ChatMessageContent(message, CHAT_CONTENT_TYPE_TEXT, System.currentTimeMillis().toString(), false)
            val chatMessage = ChatMessage(textChatMessage, false)
            val jsonString = Gson().toJson(chatMessage.messageContent)

            mSession?.sendSignal(SIGNAL_CHAT, jsonString)
            chatList.add(chatMessage)
            mChatAdapter?.notifyDataSetChanged()
            etChat.setText("")
            rvChats.scrollToPosition(chatList.size - 1)
            if (!isAnalyticsCalledForChat) {
                captureAnalyticsForChatUse()
                isAnalyticsCalledForChat = true
            }
        }
    }

    /**
     * The sender's timestamp is replaced with the local receive time before the message is added.
     */
    private fun showMessage(messageData: String, isRemote: Boolean) {
        val chatContent = Gson().fromJson(messageData, ChatMessageContent::class.java)
        chatContent.messageTimeStamp = System.currentTimeMillis().toString()
        val message = ChatMessage(chatContent, isRemote)
        chatList.add(message)
        mChatAdapter?.notifyDataSetChanged()
        rvChats.scrollToPosition(chatList.size - 1)
    }

    //--------------WAITING ROOM SOCKET HANDLING----------------
    private val consumer = ActionCable.createConsumer(URI(com.dalredex.patient.BuildConfig.ACTION_URL))

    /**
     * Every message on WaitingRoomChannel goes to WaitingSocketReceivedCallback, which acts on its
     * code (605 starts the session) on the UI thread. The auth token and appointment id are sent as
     * channel params.
     */
    private fun handleWaitingSocket() {
        val channel = Channel("WaitingRoomChannel")
        channel.addParam("auth_token", AppApplication.tokenHolder.token)
        channel.addParam("appointment_id", appointment.appointmentId)
        val subscription = consumer.subscriptions.create(channel)
        subscription.onConnected { Timber.d("WaitingRoom onConnected") }
                .onRejected { Timber.d("WaitingRoom onRejected") }
                .onReceived(WaitingSocketReceivedCallback(this))
                .onDisconnected { Timber.d("WaitingRoom onDisconnected") }
                .onFailed { Timber.d("WaitingRoom onFailed") }
        consumer.connect()
    }

    /**
     * The order matters. Camera2 resources are closed before the OpenTok publisher opens the
     * camera, and START is logged once a callSession exists. Then the layout and doctor details
     * are set, the local stream is published, the remote one subscribed once, and the start
     * duration is signalled. Any exception is printed and swallowed, leaving whatever was set up
     * so far.
     */
    private fun connectPatient() {
        closeCamera()
        if (callSession != null) {
            val dateTime = dateTimeGMT()
            presenter.saveCallLog(START, dateTime, callSession!!.token)
        }

        if (appointment.appointmentType == "phone_call") {
            visible(flActivePhoneCall)
            // For phone appointments the audio is routed to the handset earpiece rather than the
            // speaker. The same setting is applied again after the publisher is built.
            val audioDevice = AudioDeviceManager.getAudioDevice()
            audioDevice.setOutputMode(BaseAudioDevice.OutputMode.Handset)
        } else {
            visible(flActiveCall)
        }

        tvCallDoctorName.text = callSession?.doctorName
        tvPhoneCallDoctorName.text = callSession?.doctorName

        Glide.with(applicationContext)
                .load(callSession?.doctorImage)
                .circleCrop()
                .placeholder(R.drawable.user_avatar)
                .into(ivDrImage)

        try {
            // Phone appointments publish with no video track, so only the microphone is sent.
            mPublisher = if (appointment.appointmentType == "phone_call") {
                Publisher.Builder(this).videoTrack(false).build()
            } else {
                Publisher.Builder(this).build()
            }

            if (appointment.appointmentType == "phone_call") {
                val audioDevice = AudioDeviceManager.getAudioDevice()
                audioDevice.setOutputMode(BaseAudioDevice.OutputMode.Handset)
            }

            mPublisher?.setPublisherListener(this)
            mPublisher?.renderer?.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
            publisherContainer.addView(mPublisher?.view)

            if (mPublisher?.view is GLSurfaceView) {
                (mPublisher?.view as GLSurfaceView).setZOrderOnTop(true)
            }
            mSession?.publish(mPublisher)

            // Subscribing happens only for the first stream. The start-call duration signal and
            // the waiting-time analytics are therefore sent once.
            if (mSubscriber == null) {
                mSubscriber = Subscriber.Builder(this, stream).build()
                mSubscriber?.renderer?.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
                mSubscriber?.videoListener = this
                mSession?.subscribe(mSubscriber)
                cameraContainerActive.addView(mSubscriber?.view)

                sendStartOrExtendCallDuration(appointment.duration, true)

                // Waiting-time analytics are recorded only when a join timestamp was stored
                // (non-zero).
                if (mStartTimestampOfJoinWaitRoom != 0L)
                    captureAnalyticsForAcceptCallTimeDifference()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example: 125000 ms gives 2 minutes and 5 seconds, so "02:05", with waiting_duration_seconds
     * 125. Hours are dropped by the modulo, so 3725000 ms also shows "02:05".
     */
    private fun captureAnalyticsForAcceptCallTimeDifference() {
        val timeDifference = timestamp() - mStartTimestampOfJoinWaitRoom // in milliseconds
        val timeDifferenceToShow = String.format("%02d:%02d", // in minutes
                TimeUnit.MILLISECONDS.toMinutes(timeDifference) % TimeUnit.HOURS.toMinutes(1), // show only minutes in the format "06:06"
                TimeUnit.MILLISECONDS.toSeconds(timeDifference) % TimeUnit.MINUTES.toSeconds(1)) // show only seconds in the format ":06"

        mAnalytics?.let {
            val bundle = Bundle()
            bundle.putString("waiting_duration", timeDifferenceToShow)
            bundle.putLong("waiting_duration_seconds", TimeUnit.MILLISECONDS.toSeconds(timeDifference))
            it.captureEvent("waiting_time_to_get_connect_with_doctor", bundle)
        }
    }

    /**
     * The callRunning guard makes teardown run once. It removes the notification, sets the
     * publisher's camera id, disconnects the session and stops the timer. Only gotoSessions = true
     * navigates to the sessions list.
     */
    fun disconnectSession(gotoSessions: Boolean = false) {
        if (callRunning) {
            noNeedToCallPip = true
            deleteVideoCallNotification()
            callRunning = false
            mPublisher?.setCameraId(1)
            mSession?.disconnect()
            countDownTimer?.cancel()
            if (gotoSessions) {
                intentToAppointment()
            }
        }
    }

    /**
     * Without a call to super, the back key does nothing. The call is left through decline, the
     * home action, the timer or a remote disconnect.
     */
    override fun onBackPressed() {
    }

    /**
     * Logs FINISH with the session token. For corporateId 66 the consultation is rated first on
     * CallFeedbackActivity, which then opens the call summary or the completed screen; everyone
     * else goes straight to the completed screen.
     */
    internal fun manualFinishCall() {
        if (callSession != null) {
            val dateTime = dateTimeGMT()
            presenter.saveCallLog(FINISH, dateTime, callSession!!.token)
        }

        Toast.makeText(this, "Call Ended", Toast.LENGTH_SHORT).show()
        if (appointment.corporateId != 66) {
            this.dismissCallSummary()
        } else {
            val intent = CallFeedbackActivity.newIntent(this)
            intent.putExtra(CallFeedbackActivity.INTENT_EXTRA_APPOINTMENT_ID, appointment.appointmentId)
            intent.putExtra(CallFeedbackActivity.INTENT_EXTRA_CALL_SESSION, callSession)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * CLEAR_TASK with no transition replaces the call screen with the completed screen.
     */
    override fun dismissCallSummary() {
        val intent = CallCompletedActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * This counts down countdownPeriod in one-second ticks. Example: 125400 ms left gives 125 s,
     * so minutes 2 and seconds 5, shown as "02:05". Minutes are not capped, so 4500 s shows
     * "75:00".
     */
    internal fun reverseTimer() {
        countDownTimer?.cancel()

        this.countDownTimer = object : CountDownTimer(this@IncomingCallActivity.countdownPeriod, 1000) {
            override fun onTick(msUntilFinished: Long) {
                this@IncomingCallActivity.countdownPeriod = msUntilFinished
                val seconds = (msUntilFinished / 1000).toInt()
                val minutes = seconds / 60
                val seconds1 = seconds % 60

                // The checks match exact values. At 00:59 the extend button appears (only when
                // corporateId is 66), and at 00:10 it is hidden.
                if (minutes == 0 && seconds1 == 10) {
                    if (appointment.appointmentType == "phone_call") {
                        if (tvPhoneCallExtend.visibility == View.VISIBLE) gone(tvPhoneCallExtend)
                    } else {
                        if (tvCallExtend.visibility == View.VISIBLE) gone(tvCallExtend)
                    }
                } else if (minutes == 0 && seconds1 == 59) {
                    if (appointment.appointmentType == "phone_call") {
                        if (appointment.corporateId != null && appointment.corporateId == 66)
                            visible(tvPhoneCallExtend)
                    } else {
                        if (appointment.corporateId != null && appointment.corporateId == 66) {
                            visible(tvCallExtend)
                        }
                    }
                }

                tvCallRuntime.text = String.format("%02d", minutes) + ":" + String.format("%02d", seconds1)
                tvPhoneCallRuntime.text = String.format("%02d", minutes) + ":" + String.format("%02d", seconds1)
            }

            // When the time runs out, the call ends exactly as it does for a decline.
            override fun onFinish() {
                disconnectSession();
                manualFinishCall();
            }
        }
        countDownTimer?.start()
    }

    /**
     * The single-permit semaphore makes closing wait for any other holder of the camera lock. It
     * is released in finally even after an interruption.
     */
    private fun closeCamera() {
        try {
            mCameraOpenCloseLock.acquire()
            if (cameraCaptureSessions != null) {
                cameraCaptureSessions!!.close()
                cameraCaptureSessions = null
            }
            if (cameraDevice != null) {
                cameraDevice!!.close()
                cameraDevice = null
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            mCameraOpenCloseLock.release()
        }
    }

    /**
     * This has one permit, and it guards cameraDevice and cameraCaptureSessions in closeCamera.
     */
    private val mCameraOpenCloseLock = Semaphore(1)

    /**
     * This sends an "other" signal with ApiKeys.keyType "appointment_duration", ApiKeys.keyData
     * set to the duration, and ApiKeys.keyTime "start_call" or "extend". For example, duration 15
     * with isStartCall true carries 15 and "start_call".
     */
    private fun sendStartOrExtendCallDuration(duration: Int, isStartCall: Boolean) {
        val jsonObject = JsonObject()
        jsonObject.addProperty(ApiKeys.keyType, OTHER_CONTENT_TYPE_APPOINTMENT)
        jsonObject.addProperty(ApiKeys.keyData, duration)
        if (isStartCall) {
            jsonObject.addProperty(ApiKeys.keyTime, OTHER_APPOINTMENT_TIME_START_CALL)
        } else {
            jsonObject.addProperty(ApiKeys.keyTime, OTHER_APPOINTMENT_TIME_EXTEND)
        }
        mSession?.sendSignal(SIGNAL_OTHER, jsonObject.toString())
    }

    /**
     * This asks the patient to allow a screenshot and answers with an "other" signal of type
     * "screenshot": "cancel" for No, "accepted" for Yes.
     */
    private fun showScreenShotPermissionDialog() {
        // Close if any other dialog is opened
        if (saveDialog != null && saveDialog!!.isShowing) {
            saveDialog?.dismiss()
        }

        val mBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        mBuilder.setTitle(string_(this, R.string.dialog_screenshot_permission_title))
        mBuilder.setMessage(string_(this, R.string.dialog_screenshot_permission_text))
        mBuilder.setNegativeButton(R.string.dialog_screenshot_permission_no) { di, _ ->
            // Send signal to doctor about screenshot preference
            val jsonObject = JsonObject()
            jsonObject.addProperty(ApiKeys.keyType, OTHER_CONTENT_TYPE_SCREENSHOT)
            jsonObject.addProperty(ApiKeys.keyData, OTHER_SCREENSHOT_DATA_CANCEL)
            mSession?.sendSignal(SIGNAL_OTHER, jsonObject.toString())
            captureAnalyticsForScreenshot(true)
            di?.dismiss()
        }
        mBuilder.setPositiveButton(R.string.dialog_screenshot_permission_yes) { di, _ ->
            // Send signal to doctor about screenshot preference
            val jsonObject = JsonObject()
            jsonObject.addProperty(ApiKeys.keyType, OTHER_CONTENT_TYPE_SCREENSHOT)
            jsonObject.addProperty(ApiKeys.keyData, OTHER_SCREENSHOT_DATA_ACCEPTED)
            mSession?.sendSignal(SIGNAL_OTHER, jsonObject.toString())
            captureAnalyticsForScreenshot(false)
            di?.dismiss()
        }
        saveDialog = mBuilder.show()
    }

    /**
     * This records "yes" when the patient declined and "no" when the patient accepted.
     */
    private fun captureAnalyticsForScreenshot(isDiscarded: Boolean) {
        val bundle = Bundle()
        bundle.putString("is_discarded", if (isDiscarded) "yes" else "no")
        mAnalytics?.captureEvent("discarded_screenshot_permission", bundle)
    }

    private fun captureAnalyticsForChatUse() {
        val bundle = Bundle()
        bundle.putString("is_used", "yes")
        mAnalytics?.captureEvent("using_chat_while_video_call", bundle)
    }

    private fun captureAnalyticsForAttachmentSend() {
        val bundle = Bundle()
        bundle.putString("is_used", "yes")
        mAnalytics?.captureEvent("send_attachment_while_video_chat", bundle)
    }

    override fun showChatImageInFullScreen(arrayListString: String) {
        startActivity(ImageViewerActivity.newIntent(this, arrayListString))
    }

    override fun showChatPDFDocumentInFullScreen(downloadedFileURl: String) {
        startActivity(DownloadPreviewActivity.newIntent(this,
                string_(this, R.string.text_document), downloadedFileURl))
    }

    /**
     * Posting to rvChats runs the update on the UI thread. The progress payload lets the adapter
     * redraw just that row's progress.
     */
    override fun fileDownloadProgress(adapterPosition: Int, progress: Int) {
        // Update download progress in Chat list
        rvChats.post { mChatAdapter?.notifyItemChanged(adapterPosition, progress) }
    }

    override fun cancelDownload(adapterPosition: Int) {
        presenter.cancelDownloadFile(adapterPosition)
    }

    override fun cancelDownloadUiUpdate(adapterPosition: Int) {
        // Refresh the item again
        rvChats.post { mChatAdapter?.notifyItemChanged(adapterPosition) }
    }

    override fun checkWritePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The position is stored first so the result handler knows which row to resume. If a rationale
     * should be shown, the settings dialog opens instead of the system prompt.
     */
    override fun requestWritePermissionForDownloadFile(adapterPosition: Int) {
        mDownloadFileAdapterPosition = adapterPosition
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showWritePermissionRationalPermissionDialog()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_DOWNLOAD_FILE)
        }
    }

    /**
     * The summary screen is opened only for corporateId 66. For any other value this call changes
     * nothing.
     */
    override fun showCallSummary(summaryObject: JsonElement?) {
        if (appointment.corporateId != null && appointment.corporateId == 66) {
            val intent = CallSummaryActivity.newIntent(this)
            intent.putExtra("appointmentId", appointment.appointmentId)
            intent.putExtra("corporateId", appointment.corporateId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside. Its positive button opens this app's
     * system settings page so the permission can be granted there.
     */
    private fun showWritePermissionRationalPermissionDialog() {
        val mBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        mBuilder.setTitle(string_(this, R.string.text_permission))
        mBuilder.setMessage(string_(this, R.string.text_write_permission))
        mBuilder.setCancelable(false)
        mBuilder.setPositiveButton(R.string.text_app_settings) { di, _ ->
            di.dismiss()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        mBuilder.setNegativeButton(R.string.not_now) { di, _ ->
            di?.dismiss()
        }
        mBuilder.show()
    }

    /**
     * The download resumes by replaying the row's download click. This works only if that row is
     * still bound on screen and is a remote message holder; otherwise nothing happens.
     */
    private fun downloadFileAndUpdateViewHolderItem() {
        if (mDownloadFileAdapterPosition != -1) {
            val viewHolder = rvChats.findViewHolderForAdapterPosition(mDownloadFileAdapterPosition)

            if (viewHolder is ChatAdapter.RemoteMessageHolder) {
                viewHolder.callOnClickOfDownload(mDownloadFileAdapterPosition)
            }
        }
    }

    /**
     * The notification is ongoing and not auto-cancelled, so it stays until
     * deleteVideoCallNotification removes it. Tapping it reopens this activity with no extras. On
     * Android O and later the channel is created before posting.
     */
    private fun createVideoCallNotification(doctorName: String) {
        val intent = Intent(this, IncomingCallActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT

        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = string_(this, R.string.app_name)
            val description = string_(this, R.string.text_ongoing_call)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(mNotificationChannelId, name, importance)
            channel.description = description
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

        mNotificationBuilder = NotificationCompat.Builder(this, mNotificationChannelId)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(doctorName)
                .setContentText(string_(this, R.string.text_ongoing_call))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(mNotificationId, mNotificationBuilder!!.build())
        isVideoCallOnGoing = true
    }

    /**
     * On Android O and later the whole channel is deleted, and createVideoCallNotification
     * recreates it the next time. Below O the notification is cancelled by its id.
     */
    private fun deleteVideoCallNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.deleteNotificationChannel(mNotificationChannelId)
        } else {
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.cancel(mNotificationId)
        }
        isVideoCallOnGoing = false
    }

    override fun internalServer() {

    }

    /**
     * This copies a Google Photos image into a new cache folder off the main thread, then uploads
     * the copy. It reads imageUri and replaces the activity's pickedFile with the folder.
     */
    inner class PhotosAsyncTask : AsyncTask<Void, Void, Uri>() {
        private var returnCursor: Cursor? = null
        /**
         * The input stream is opened in doInBackground and closed in its finally block.
         */
        private var `is`: InputStream? = null
        /**
         * This holds the full path of the copied photo inside the new cache folder.
         */
        private var pathPlusName: String? = null  //the new Path+File of the picked photo
        /**
         * This keeps the message of an IOException raised while copying.
         */
        private var errorReason = ""

        override fun onPreExecute() {
            super.onPreExecute()
            context?.let { showLoadingIndicator(true) }
        }

        override fun doInBackground(vararg voids: Void): Uri {
            var file: File? = null
            // Each run gets a fresh folder named "File" plus the current milliseconds, so copies
            // never overwrite one another.
            pickedFile = File(cacheDir, "File" + System.currentTimeMillis())
            if (pickedFile != null) {
                if (!pickedFile!!.exists()) pickedFile!!.mkdirs() //create folder if not exists
            }

            returnCursor = contentResolver.query(imageUri, null, null, null, null)
            try {
                `is` = contentResolver.openInputStream(imageUri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            try { // Get a cursor on the data to get the file name and size
                try {
                    // The size is read from the cursor or from the file, but the value is not
                    // kept. The cursor is closed in finally.
                    if (returnCursor != null && returnCursor!!.moveToFirst()) {
                        if (imageUri.scheme != null) {
                            if (imageUri.scheme == ContentResolver.SCHEME_CONTENT) {
                                val sizeIndex = returnCursor!!.getColumnIndex(OpenableColumns.SIZE)
                                returnCursor!!.getInt(sizeIndex)

                            } else if (imageUri.scheme == ContentResolver.SCHEME_FILE) {
                                File(imageUri.path).length()
                            }
                        }
                    }
                } finally {
                    returnCursor?.close()
                }

                val fileName = File(getFileName(imageUri, this@IncomingCallActivity).toString()).name
                pathPlusName = pickedFile!!.toString() + "/" + fileName //get the path + name
                file = File(pickedFile!!.toString() + "/" + fileName) //create the updated File path
                val inputStream = BufferedInputStream(`is`)
                // The copy uses 1024-byte chunks. After cancellation the loop keeps reading but
                // stops writing, and `use` closes the output stream.
                FileOutputStream(file).use { fos ->
                    val bytesIn = ByteArray(1024)
                    var read = 0
                    while ((inputStream.read(bytesIn).also { read = it }) != -1) {
                        if (!isCancelled) {
                            fos.write(bytesIn, 0, read)

                        }
                    }
                    fos.flush()
                }
            } catch (e: IOException) {
                errorReason = e.message.toString()
            } finally {
                try {
                    `is`?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return Uri.fromFile(file) //the Uri to our new File
        }

        /**
         * For content URIs this returns the DISPLAY_NAME column. Otherwise, or when that column
         * gives null, it returns the last path segment. For example, "/a/b/img.jpg" gives
         * "img.jpg", and a path with no '/' is returned whole.
         */
        fun getFileName(uri: Uri, context: Context): String? {
            var result: String? = null
            if (uri.scheme != null) {
                if (uri.scheme == "content") {
                    val cursor = context.contentResolver.query(uri, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                    cursor?.close()

                }
            }
            if (result == null) {
                result = uri.path
                assert(result != null)
                val cut = result!!.lastIndexOf('/')
                if (cut != -1) {
                    result = result.substring(cut + 1)
                }
            }
            return result
        }

        /**
         * Nothing is uploaded if the activity is already finishing. Otherwise the loader is hidden
         * and the copied file is sent through the presenter.
         */
        override fun onPostExecute(result: Uri) {
            super.onPostExecute(result)

            if (isFinishing) return

            showLoadingIndicator(false)
            // Call the Upload File API...
            presenter.uploadChatAttachment(appointment.appointmentId, File(result.path))
        }
    }

    /**
     * This is set in onActivityResult before PhotosAsyncTask reads it on its background thread.
     */
    private lateinit var imageUri: Uri

    /**
     * Updates are requested every 10 s (10000 ms) and accepted no faster than every 5 s.
     */
    private val LOCATION_INTERVAL: Long = 10000
    private val FASTEST_LOCATION_INTERVAL: Long = LOCATION_INTERVAL / 2
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    /**
     * These hold the last position sent to the presenter. The pair 0,0 means nothing has been sent
     * yet.
     */
    private var mLat = 0.toFloat()
    private var mLong = 0.toFloat()
    /**
     * The waiting-time analytics in connectPatient run only when this is non-zero.
     */
    private var mStartTimestampOfJoinWaitRoom: Long = 0

    /**
     * The first fix is always sent, since 0,0 is treated as unset. After that a fix is sent only
     * when mGetDistanceInMeters from the last sent point is over 100. Only the first location in each
     * result is read.
     */
    private fun updateLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val latLng = locationResult.locations[0]
                val lat = latLng.latitude.toFloat()
                val lng = latLng.longitude.toFloat()

                if (mLat == 0f && mLong == 0f) {
                    mLat = lat
                    mLong = lng
                    presenter.sendLatLong(appointment.appointmentId, mLat, mLong)
                }

                // Right after the first fix is sent, the distance from itself is 0, so the same
                // point is not sent twice. Example: a new fix 150 m away is sent and becomes the
                // new reference, while one 80 m away is ignored.
                val distance = mGetDistanceInMeters(mLat, mLong, lat, lng)
                val distanceInMeters = 100

                if (distance > distanceInMeters) {
                    mLat = lat
                    mLong = lng
                    presenter.sendLatLong(appointment.appointmentId, mLat, mLong)
                }
            }
        }
    }

    /**
     * No permission is requested here, so location permission must already be held. Callbacks
     * arrive on the main looper, where presenter calls and field updates happen.
     */
    private fun startFgLocationUpdates() {
        fusedLocationClient!!.requestLocationUpdates(getLocationRequest(),
                locationCallback,
                Looper.getMainLooper())
                .addOnCompleteListener { }
    }

    /**
     * High accuracy is requested with the 10 s and 5 s intervals above.
     */
    private fun getLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            interval = LOCATION_INTERVAL
            fastestInterval = FASTEST_LOCATION_INTERVAL
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }
}
