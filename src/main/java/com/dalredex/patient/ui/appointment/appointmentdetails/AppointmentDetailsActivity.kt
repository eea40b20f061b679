/*
 * Shows the details of one past appointment and plays its recorded videos. The appointment arrives
 * as JSON in the launching intent and fills the header at once. It then asks the presenter for the
 * full details, which come back through populateAppointmentData, populateChatData and the error
 * callbacks. Video clips open in a dialog backed by one SimpleExoPlayer, whose position, window,
 * play flag and volume are kept in fields across release, reopen and a round trip to the
 * full-screen activity. Chat file downloads go through the presenter; when write permission is
 * missing, the adapter position is stored and the click is replayed once permission is granted.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.TypefaceSpan
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertSessionTime
import com.dalredex.patient.commons.extensions.getTimeFromDate
import com.dalredex.patient.commons.extensions.convertToDate
import com.dalredex.patient.commons.extensions.convertToAppointmentDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.ui.appointment.appointmentdetails.adapter.VideoHistoryAdapter
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentChatModel
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentDetailsModel
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.helper.CustomTypefaceSpanHelper
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_appointment_details.*

import timber.log.Timber

/**
 * Implements the presenter's View callbacks and the video adapter's click interface, so presenter
 * results and list clicks both land here on this activity.
 */
class AppointmentDetailsActivity : BaseActivity(), AppointmentDetailsPresenter.View,
    VideoHistoryAdapter.PlayereInterface {

    /**
     * Holds the launch builder and the two request codes that onActivityResult and
     * onRequestPermissionsResult match against.
     */
    companion object {
        /**
         * Extra holding the Appointment serialised as JSON; initData reads it back with Gson.
         */
        const val KEY_APPOINTMENT_DATA = "AppointmentData"

        /**
         * Request code for the full-screen video activity; only results with this code restore the
         * player state.
         */
        const val KEY_VIDEO_CALL_INTENT = 2000

        /**
         * Request code for the storage permission request; only results with this code can restart
         * a pending download.
         */
        const val PERMISSIONS_WRITE_STORAGE = 1994

        /**
         * The caller must pass the appointment already serialised to JSON; the intent also carries
         * a KEY_BACK_ENABLE flag set to true.
         */
        fun newIntent(context: Context, appointment: String): Intent {
            return Intent(context, AppointmentDetailsActivity::class.java)
                .putExtra(KEY_APPOINTMENT_DATA, appointment).putExtra("KEY_BACK_ENABLE", true)
        }
    }

    /**
     * Filled by the component injection in onCreate, which must run before any presenter call.
     */
    @Inject
    lateinit var mPresenter: AppointmentDetailsPresenter

    /**
     * Becomes true only in populateAppointmentData; until then the retry button fetches the
     * details again.
     */
    private var isAppointmentApiCalled = false
    /**
     * Stays null until populateChatData runs, so download callbacks that arrive earlier refresh
     * nothing because of the safe calls.
     */
    private var mChatAdapter: AppointmentChatAdapter? = null

    /**
     * Set only by initData, and only when the launch intent has KEY_APPOINTMENT_DATA; without that
     * extra the first read throws UninitializedPropertyAccessException.
     */
    private lateinit var mAppointmentDetailsData: AppointmentDetailsModel

    /**
     * Adapter position of the download waiting for write permission; -1 means none is pending.
     */
    private var mDownloadFileAdapterPosition = -1

    /**
     * Read by every click handler before it opens a network preview; starts true until the base
     * class reports otherwise.
     */
    private var isInternetConnected = true

    /**
     * Losing the connection shows the offline panel, but getting it back does not hide the panel;
     * the retry button does that.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        Timber.d("Is Internet available $isInternetConnected")
        if (!isInternetConnected) showNoInternetView(true)
    }

    /**
     * Video player state
     */
    private var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Playback position in milliseconds, written by updatePlayBackPosition or by the full-screen
     * result and used for the next seekTo.
     */
    private var mPlaybackPosition: Long = 0
    /**
     * Starts false, so the first clip opened waits paused until the user presses play.
     */
    private var isPlayWhenReady: Boolean = false
    private var mCurrentWindow: Int = 0
    /**
     * Holds the player's own volume after the first open; after a full-screen return it holds the
     * volume passed back.
     */
    private var mCurrentVolume: Float = 0.toFloat()
    /**
     * URL of the clip whose position is saved; opening a different URL resets the saved window and
     * position.
     */
    private var mCurrentVideoUrl: String? = null
    /**
     * Set once a volume has come back from full screen; from then on new players take
     * mCurrentVolume instead of reporting theirs.
     */
    private var isVolumeSaved = false
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private var mVideoDialog: AlertDialog? = null
    /**
     * Assigned only when the video history holds at least one URL.
     */
    lateinit var mAdapter: VideoHistoryAdapter

    private val firstTime = true

    /**
     * Saves the playback state before releasing, so the next initializeVideoPlayer can resume. A
     * second call with no player does nothing.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            updatePlayBackPosition()
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Saving player state before exit from screen
     */
    private fun updatePlayBackPosition() {
        // Needs a live player; releasePlayer calls it only after its null check.
        mPlaybackPosition = mSimpleExoPlayer!!.currentPosition
        mCurrentWindow = mSimpleExoPlayer!!.currentWindowIndex
        isPlayWhenReady = mSimpleExoPlayer!!.playWhenReady
    }

    /**
     * Play video
     */
    private fun initializeVideoPlayer(
        mVideoUrl: String,
        playerView: PlayerView,
        videoProgress: ProgressBar
    ) {
        // Builds a player only when none exists; while one is alive, a call with another URL
        // changes nothing until releasePlayer runs.
        if (mSimpleExoPlayer == null) {
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this,
                DefaultRenderersFactory(this),
                DefaultTrackSelector(),
                DefaultLoadControl()
            )
            // Binds the new player to the dialog's view; releasing it later leaves this view with
            // a released player.
            playerView.player = mSimpleExoPlayer
            // Restores the state saved by updatePlayBackPosition on the last release, so the
            // same video reopened resumes at that window and position.
            if (mVideoUrl != mCurrentVideoUrl) {
                // Example: a clip closed at 42000 ms reopens at 42000 ms, while a different URL
                // starts at window 0, position 0.
                mCurrentVideoUrl = mVideoUrl
                mCurrentWindow = 0
                mPlaybackPosition = 0
            }
            mSimpleExoPlayer?.playWhenReady = isPlayWhenReady
            // Runs before prepare so the media opens at the saved spot rather than at the start.
            mSimpleExoPlayer?.seekTo(mCurrentWindow, mPlaybackPosition)
            // The first open copies the player's default volume into mCurrentVolume, so full
            // screen starts at that level.
            if (isVolumeSaved) {
                mSimpleExoPlayer?.volume = mCurrentVolume
            } else {
                mSimpleExoPlayer?.volume?.let { mCurrentVolume = it }
            }
            // Each new player gets its own listener, tied to the progress bar of the dialog that
            // created it.
            mSimpleExoPlayer?.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Show the progress only while the video is buffering
                    if (playbackState == Player.STATE_BUFFERING) {
                        videoProgress.visible()
                    } else {
                        videoProgress.gone()
                    }
                }
            })
            // The URL is passed to ExoPlayer as is; a malformed URL shows up as a player error,
            // not an exception here.
            val uri = Uri.parse(mVideoUrl)
            val mediaSource: MediaSource = buildMediaSource(uri)
            // resetPosition false keeps the earlier seekTo position, while resetState true clears
            // any earlier playlist and error state.
            mSimpleExoPlayer?.prepare(mediaSource, false, true)
        }
    }

    /**
     * Builds a progressive-file source fetched over HTTP with the user agent string "VideoClient".
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        return ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("VideoClient"))
            .createMediaSource(uri)
    }

    private val videoInfoList: ArrayList<String> = ArrayList()

    override fun fileDownloadStart() {
        rlRootLayout.setSnackBar(string_(R.string.text_chat_file_downloading))
    }

    override fun fileDownloadSuccess() {
        rlRootLayout.setSnackBar(string_(R.string.text_chat_file_download_success))
    }

    /**
     * Refreshing the row lets the adapter redraw the item out of its downloading state.
     */
    override fun fileDownloadError(position: Int) {
        rlRootLayout.setSnackBar(string_(R.string.error_chat_failed_file_download))
        mChatAdapter?.notifyItemChanged(position)
    }

    /**
     * Download the specified file and store it based on its file type
     *
     * @param url:            file url
     * @param position:       Specified position of chat item in adapter
     * @param fileDateTime :  date and time of the file
     */
    override fun callDownloadFileAPI(url: String, position: Int, fileDateTime: String?) {
        // The position goes along so the presenter can report progress, failure or cancel for the
        // same row.
        mPresenter.downloadFileFromUrlAndStore(url, position, fileDateTime)
    }

    /**
     * Cancel downloading for specified file
     *
     * @param adapterPosition : position of adapter item
     */
    override fun cancelDownload(adapterPosition: Int) {
        mPresenter.cancelDownloadFile(adapterPosition)
    }

    /**
     * Refresh the chat item after its download is cancelled
     */
    override fun cancelDownloadUiUpdate(adapterPosition: Int) {
        // Posting queues the refresh on the RecyclerView's message queue, so it runs after any
        // layout pass already under way.
        rvConversation.post {
            mChatAdapter?.notifyItemChanged(adapterPosition)
        }
    }

    override fun showChatImageInFullScreen(jsonImageList: String) {
        // The viewer takes a JSON array of image URLs, as built by the adapter.
        startActivity(ImageViewerActivity.newIntent(this, jsonImageList))
    }

    override fun showChatPDFDocumentInFullScreen(imageUrl: String) {
        startActivity(
            DownloadPreviewActivity.newIntent(
                this,
                string_(R.string.text_document), imageUrl
            )
        )
    }

    /**
     * Passing the percentage as a payload lets the adapter do a partial bind; with 45, the bind
     * receives a payload list holding 45 instead of rebinding the whole row.
     */
    override fun fileDownloadProgress(position: Int, percentage: Int) {
        rvConversation.post {
            mChatAdapter?.notifyItemChanged(position, percentage)
        }
    }

    /**
     * Check if write permission is granted
     *
     * @return true if get permission else false
     */
    override fun checkWritePermission(): Boolean {
        // Only WRITE_EXTERNAL_STORAGE is checked; the caller decides between downloading and
        // requestWritePermissionForDownloadFile from this result.
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request write permission after user click on file download
     *
     * @param adapterPosition :  position of specific download item so after user provide write
     * permission we can download specific file
     */
    override fun requestWritePermissionForDownloadFile(adapterPosition: Int) {
        // Stored before asking because the permission result carries no row position;
        // downloadFileAndUpdateViewHolderItem reads it back.
        mDownloadFileAdapterPosition = adapterPosition
        // True once the user has already denied the permission; then the app-settings dialog is
        // shown instead of the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            showWritePermissionRationalPermissionDialog()
        } else {
            // The answer comes back through onRequestPermissionsResult with
            // PERMISSIONS_WRITE_STORAGE.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSIONS_WRITE_STORAGE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // The presenter needs this view before initAppointmentDetails asks it for data.
        mPresenter.injectView(this)
        tvTitle.gone()
        statusBarColor(Color.WHITE)
        // Runs before handleClickListener so that mAppointmentDetailsData is set before any click
        // lambda can read it.
        initAppointmentDetails()
        handleClickListener()
    }

    /**
     * Initialise Glide
     *
     * @return RequestManager
     */
    private fun initGlide(): RequestManager {
        // Returns a Glide manager bound to this activity's lifecycle with empty default request
        // options.
        val requestOptions = RequestOptions()
        return Glide.with(this).setDefaultRequestOptions(requestOptions)
    }

    /**
     * Compared with "face_to_face" in errorOfChat; a null type is stored as the text "null".
     */
    private var appointmentType: String = ""

    /**
     * Fills the header from the intent data at once, then fetches the rest; if appointmentData is
     * null, nothing is shown and no fetch starts.
     */
    private fun initAppointmentDetails() {
        initData()

        mAppointmentDetailsData.appointmentData?.let {
            // The template turns a null time into the text "null" before convertSessionTime sees
            // it.
            tvAppointDate.text = "${it.bookedStartTime}".convertSessionTime()

            if (it.startTime != null) {
                tvStartTimeValue.text = "${it.startTime}".getTimeFromDate()
            }

            if (it.endTime != null) {
                tvEndTimeValue.text = "${it.endTime}".getTimeFromDate()
            }

            tvGpName.text

            appointmentType = it.appointmentType.toString()

            changeSessionType(tvSessionType, it.appointmentType)

            // Loads the GP photo with the placeholder and a 12-pixel corner radius; a null image
            // URL leaves the placeholder.
            Glide.with(this)
                .load(it.gpInfo?.image)
                .apply(
                    RequestOptions().placeholder(R.drawable.ic_user_placeholder).transform(
                        RoundedCorners(12)
                    )
                )
                .apply(RequestOptions.bitmapTransform(RoundedCorners(12)))
                .into(ivTherapistImage)

            tvDesignation.text = it.gpDesignation

            // The answer arrives through populateAppointmentData or through one of the error
            // callbacks.
            mPresenter.getAppointmentDetails(it.appointmentId)
        }
    }

    /**
     * Picks the icon and the label for the session type; any other value, including null, leaves
     * the view as the layout set it. Example: "video" with duration "30" shows the video-call
     * label followed by " | 30".
     */
    private fun changeSessionType(tvSessionType: TextView, appointmentType: String?) {
        when (appointmentType) {
            "video" -> {
                tvSessionType.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_video_call
                    ), null, null, null
                )
                tvSessionType.text =
                    "${resources.getString(R.string.text_video_call_session)} | ${mAppointmentDetailsData.appointmentData?.duration}"
            }
            "face_to_face" -> {
                // A face-to-face session has no chat or video, so all four chat and video views
                // are hidden here.
                tvChatHistoryTitle.gone()
                llVideo.gone()
                rvConversation.gone()
                tvNoChatHistoryError.gone()
                tvSessionType.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_facetoface
                    ), null, null, null
                )
                tvSessionType.text =
                    "${resources.getString(R.string.text_face_to_face_session)} | ${mAppointmentDetailsData.appointmentData?.duration}"
            }
            "phone_call" -> {
                tvSessionType.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_phonecall
                    ), null, null, null
                )
                tvSessionType.text =
                    "${resources.getString(R.string.text_phone_call_session)} | ${mAppointmentDetailsData.appointmentData?.duration}"
            }
        }
    }

    /**
     * Restores what the full-screen player handed back; each extra falls back to the current
     * value, and only an OK result with data counts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == KEY_VIDEO_CALL_INTENT && resultCode == RESULT_OK && data != null) {
            mCurrentVolume = data.getFloatExtra(VideoViewFullScreenActivity.KEY_CURRENT_VOLUME, mCurrentVolume)
            // From now on each new player in initializeVideoPlayer takes this volume.
            isVolumeSaved = true
            isPlayWhenReady = data.getBooleanExtra(VideoViewFullScreenActivity.KEY_IS_PLAY_WHEN_READY, isPlayWhenReady)
            mCurrentWindow = data.getIntExtra(VideoViewFullScreenActivity.KEY_CURRENT_WINDOW, mCurrentWindow)
            mPlaybackPosition = data.getLongExtra(VideoViewFullScreenActivity.KEY_PLAY_BACK_POSITION, mPlaybackPosition)
        }
    }

    /**
     * The state is restored only if the first result is a grant; an empty array, as when the
     * request is interrupted, is treated as a denial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_WRITE_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFileAndUpdateViewHolderItem()
        }
    }

    /**
     * Restart the download of the chat item stored when write permission was requested
     */
    private fun downloadFileAndUpdateViewHolderItem() {
        // Replays the row's own download click, so the row's UI and the presenter call follow the
        // normal path.
        if (mDownloadFileAdapterPosition != -1) {
            val viewHolder: Any? =
                rvConversation.findViewHolderForAdapterPosition(mDownloadFileAdapterPosition)
            if (viewHolder is AppointmentChatAdapter.LocalMessageHolder) {
                viewHolder.callOnClickOfDownload(mDownloadFileAdapterPosition)
            } else if (viewHolder is AppointmentChatAdapter.RemoteMessageHolder) {
                viewHolder.callOnClickOfDownload(mDownloadFileAdapterPosition)
            }
        }
    }

    private fun handleClickListener() {
        // throttleFirst lets the first tap through and drops further taps for one second; taps at
        // 0 ms and 600 ms open one preview, a tap at 1200 ms opens another. The subscription is
        // added to the presenter's disposables, which safeDispose clears in onDestroy.
        RxView.clicks(btnDownloadInvoice)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe {
                if (isInternetConnected) {
                    // A missing appointment or a null or blank invoice URL shows a message instead
                    // of opening the preview.
                    if (mAppointmentDetailsData.appointmentData == null || mAppointmentDetailsData.appointmentData?.invoice.isNullOrBlank()) {
                        displayMessage(string_(R.string.error_download_invoice))
                    } else {
                        startActivity(
                            DownloadPreviewActivity.newIntent(
                                this,
                                string_(R.string.text_download_appointment_invoice),
                                mAppointmentDetailsData.appointmentData!!.invoice!!
                            )
                        )
                    }
                } else {
                    internetNotAvailable()
                }
            }.addTo(mPresenter.disposables)

        // Hides the offline panel when connected, and shows it again if offline after the details
        // have loaded. Until the details have loaded, it fetches them again in either case and
        // hides the summary button and the details first.
        btnRetry.setOnClickListener {
            if (isInternetConnected) {
                showNoInternetView(false)
            } else if (isAppointmentApiCalled) {
                internetNotAvailable()
            }
            if (!isAppointmentApiCalled) {
                ivDownloadCallSummary.gone()
                svAppointDetails.gone()
                mAppointmentDetailsData.appointmentData?.let {
                    mPresenter.getAppointmentDetails(it.appointmentId)
                }
            }
        }

        // The image viewer expects a JSON list, so the single reason image is wrapped in a
        // one-item list.
        ivAppointmentReason.setOnClickListener {

            mAppointmentDetailsData.appointmentData?.let {
                if (!it.appointmentReasonImage.isNullOrBlank()) {
                    val appointmentReasonImage: ArrayList<String> = ArrayList()
                    appointmentReasonImage.add(it.appointmentReasonImage)
                    startActivity(
                        ImageViewerActivity.newIntent(
                            this,
                            Gson().toJson(appointmentReasonImage)
                        )
                    )
                }
            }
        }

        // Same one-second throttle as the invoice button; a null call summary URL shows a message
        // instead.
        RxView.clicks(ivDownloadCallSummary)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe {
                if (isInternetConnected) {
                    if (mAppointmentDetailsData.appointmentData != null && mAppointmentDetailsData.appointmentData?.callSummaryUrl != null) {
                        startActivity(
                            DownloadPreviewActivity.newIntent(
                                this,
                                string_(R.string.text_call_summary_title),
                                mAppointmentDetailsData.appointmentData!!.callSummaryUrl!!
                            )
                        )
                    } else {
                        displayMessage(string_(R.string.text_no_call_summary))
                    }
                } else {
                    internetNotAvailable()
                }
            }
            .addTo(mPresenter.disposables)
    }

    /**
     * Without the extra this does nothing, and mAppointmentDetailsData stays unset.
     */
    private fun initData() {
        if (intent.hasExtra(KEY_APPOINTMENT_DATA)) {
            val data: String? = intent.getStringExtra(KEY_APPOINTMENT_DATA)
            // Gson returns null for a null JSON string, so appointmentData can be null and every
            // later let block is skipped.
            val data2 = Gson().fromJson(data, Appointment::class.java)
            // The other three fields start null; populateAppointmentData later fills the video
            // history and consultation details.
            mAppointmentDetailsData = AppointmentDetailsModel(data2, null, null, null)
        }
    }

    override fun onDestroy() {
        // The video dialog is dismissed before the activity goes away so its window is not left
        // attached.
        mVideoDialog?.dismiss()
        mVideoDialog = null
        // Releasing here also saves the playback state, though nothing reads it once the activity
        // is gone.
        releasePlayer()
        super.onDestroy()
        // Disposes the presenter's work, including the click subscriptions added in
        // handleClickListener.
        mPresenter.safeDispose()
    }

    override fun getContext(): Context {
        return this
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_appointment_details
    }

    /**
     * The details and the offline panel swap visibility, so only one of them shows.
     */
    override fun showNoInternetView(isShow: Boolean) {
        svAppointDetails.visibility = if (isShow) GONE else VISIBLE
        llInternetView.visibility = if (isShow) VISIBLE else GONE
    }

    override fun showLockScreen() {
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) VISIBLE else GONE
    }

    override fun displayMessage(message: String?) {
        // A null message shows nothing.
        message?.let { rlRootLayout.setSnackBar(it) }
    }

    override fun internetNotAvailable() {
        showNoInternetView(true)
        rlRootLayout.setSnackBar(string_(R.string.error_network))
    }

    override fun internalServer() {
        rlRootLayout.setSnackBar(string_(R.string.error_internal_server))
    }


    /**
     * Copies only the video history and consultation details from the presenter's model;
     * appointmentData stays the one read from the intent.
     */
    override fun populateAppointmentData(it: AppointmentDetailsModel) {


        mAppointmentDetailsData.chatVideoHistoryData =
            it.chatVideoHistoryData

        mAppointmentDetailsData.consultationDetails =
            it.consultationDetails

        Timber.d("AppointmentData: ${Gson().toJson(mAppointmentDetailsData.chatVideoHistoryData)}")

        mAppointmentDetailsData.chatVideoHistoryData?.let { it1 ->
            if (it1.videoUrl != null && it1.videoUrl.size > 0) {
                tvNoVideoHistoryError.gone()
                mAdapter = VideoHistoryAdapter(
                    it1.videoUrl, this,
                    this
                )
                // The layout view named playerView takes an adapter here and lists the clips; each
                // clip click comes back through performClick.
                playerView.adapter = mAdapter
            }
        }

        // Set before the details are shown so that retry no longer refetches.
        isAppointmentApiCalled = true

        svAppointDetails.visible()

        populateAppointmentInfo()

        populateConsultationInfo()
    }

    /**
     * Fills price, registration number, reason and GP name; every branch leaves views untouched
     * when its data is missing.
     */
    @SuppressLint("SetTextI18n")
    private fun populateAppointmentInfo() {

        mAppointmentDetailsData.appointmentData?.let { appointmentData ->
            tvAppointPrice.text =
                "£" + String.format("%.2f", appointmentData.appointmentPrice ?: 0.0)

            // A null registration number prints "-" in the resource's format.
            tvGpNumber.text = String.format(
                string_(R.string.text_prn_number),
                mAppointmentDetailsData.appointmentData?.professional_registration_number
                    ?: "-"
            )

            if (appointmentData.bookedStartTime != null) {
                appointmentData.bookedStartTime.getTimeFromDate()
            }


            if (appointmentData.bookedEndTime != null) {
                appointmentData.bookedEndTime.getTimeFromDate()
            }

            // The reason section changes only when there is reason text or an image; a blank text
            // with an image shows the no-reason text beside the image.
            if (!(appointmentData.appointmentReason.isNullOrBlank() && appointmentData.appointmentReasonImage.isNullOrBlank())) {

                if (!appointmentData.appointmentReason.isNullOrBlank()) {
                    tvAppointmentReason.text = appointmentData.appointmentReason
                } else {
                    tvAppointmentReason.text = string_(R.string.text_no_reason)
                }
                if (appointmentData.appointmentReasonImage.isNullOrBlank()) {
                    ivAppointmentReason.gone()
                } else {
                    ivAppointmentReason.visible()
                    Glide.with(this)
                        .load(appointmentData.appointmentReasonImage)
                        .apply(
                            RequestOptions().placeholder(R.mipmap.ic_launcher).transform(
                                RoundedCorners(12)
                            )
                        )
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(12)))
                        .into(ivAppointmentReason)
                }
            }

            // The GP name is set unless both firstName and gmcNumber are blank. Inside, "-" stands
            // in when both names are blank; otherwise trimEnd drops the trailing space, so first
            // name "A" with no last name gives "Dr A".
            appointmentData.gpInfo?.let { gpInfo ->

                if (!(gpInfo.firstName.isNullOrBlank() && gpInfo.gmcNumber.isNullOrBlank())) {

                    if (gpInfo.firstName.isNullOrBlank() && gpInfo.lastName.isNullOrBlank()) {
                        tvGpName.text = "-"
                    } else {
                        tvGpName.text = "Dr ${gpInfo.firstName.orEmpty()} ${gpInfo.lastName.orEmpty()}".trimEnd()
                    }
                }
            }
        }
    }

    /**
     * Each section shows its no-data text when the current value is blank, otherwise the current
     * value as is.
     */
    private fun populateConsultationInfo() {
        mAppointmentDetailsData.consultationDetails?.let { consultationDetails ->
            if (consultationDetails.consultation_log?.history.isNullOrBlank()) {
                tvAppointHistoryValue.text = string_(R.string.text_no_history)
            } else {
                tvAppointHistoryValue.text =
                    consultationDetails.consultation_log?.history

                var historyList = ""
                var updatedDate = ""

                // Joins the edited texts in list order. An "edited by … on …" heading is added
                // after an entry only when its date, as convertToDate reduces it, differs from the
                // entry before. Edits dated D1, D1, D2 get headings after the first and the third.
                // A null date throws at the !!.
                if (consultationDetails.consultation_log?.editedHistory != null && consultationDetails.consultation_log?.editedHistory?.isNotEmpty() == true) {
                    consultationDetails.consultation_log?.editedHistory?.forEach { aHistoryItem ->
                        if (!aHistoryItem.history.isNullOrEmpty()) {
                            val updatedHeadingWithDate: String? = if (updatedDate != aHistoryItem.date!!.convertToDate()) {
                                updatedDate = aHistoryItem.date.convertToDate()
                                "\n${string_(R.string.str_edited_by)}${aHistoryItem.editedBy}${string_(R.string.str_on_)}${aHistoryItem.date.convertToAppointmentDate()}\n"
                            } else {
                                ""
                            }
                            historyList += aHistoryItem.history + updatedHeadingWithDate
                        }
                    }
                }

            }

            if (consultationDetails.consultation_log?.examination.isNullOrBlank()) {
                tvAppointExaminationValue.text = string_(R.string.text_no_examination)
            } else {
                tvAppointExaminationValue.text =
                    consultationDetails.consultation_log?.examination

                var examinationList = ""
                var updatedDate = ""

                // Builds the examination edits with the same date-heading rule and the same
                // non-null date requirement.
                if (consultationDetails.consultation_log?.editedExamination != null && consultationDetails.consultation_log?.editedExamination?.isNotEmpty() == true) {
                    consultationDetails.consultation_log?.editedExamination?.forEach { aExamItem ->
                        if (!aExamItem.examination.isNullOrEmpty()) {

                            val updatedHeadingWithDate: String? = if (updatedDate != aExamItem.date!!.convertToDate()) {
                                updatedDate = aExamItem.date.convertToDate()
                                "\n${string_(R.string.str_edited_by)}${aExamItem.editedBy}${string_(R.string.str_on_)}${aExamItem.date.convertToAppointmentDate()}\n"
                            } else {
                                ""
                            }
                            examinationList += aExamItem.examination + updatedHeadingWithDate
                        }
                    }
                }
            }

            // The diagnosis list shows only when readCodeList has entries; null and empty both
            // show the no-diagnosis message.
            if (consultationDetails.readCodeList == null || consultationDetails.readCodeList.isEmpty()) {
                tvNoDiagnosisError.visible()
                rvDiagnosis.gone()
            } else {
                tvNoDiagnosisError.gone()
                rvDiagnosis.visible()
                rvDiagnosis.setVertical()
                rvDiagnosis.adapter = AppointmentDiagnosisAdapter(consultationDetails.readCodeList)
            }

            if (consultationDetails.consultation_log?.managementPlan.isNullOrBlank()) {
                tvManagementPlanValue.text = string_(R.string.text_no_management_plan)
            } else {
                tvManagementPlanValue.text =
                    consultationDetails.consultation_log?.managementPlan

                var managementPlan = ""
                var updatedDate = ""

                // Builds the management plan edits with the same date-heading rule and the same
                // non-null date requirement.
                if (consultationDetails.consultation_log?.editedManagmentPlan != null && consultationDetails.consultation_log?.editedManagmentPlan?.isNotEmpty() == true) {
                    consultationDetails.consultation_log?.editedManagmentPlan?.forEach { aEditedManagmentPlan ->
                        if (!aEditedManagmentPlan.managementPlan.isNullOrEmpty()) {

                            val updatedHeadingWithDate: String? = if (updatedDate != aEditedManagmentPlan.date!!.convertToDate()) {
                                updatedDate = aEditedManagmentPlan.date.convertToDate()
                                "\n${string_(R.string.str_edited_by)}${aEditedManagmentPlan.editedBy}${string_(R.string.str_on_)}${aEditedManagmentPlan.date.convertToAppointmentDate()}\n"
                            } else {
                                ""
                            }
                            managementPlan += aEditedManagmentPlan.managementPlan + updatedHeadingWithDate
                        }
                    }
                }
            }

            // A null outcome shows the no-outcome text; a present outcome shows four labelled
            // lines.
            if (consultationDetails.consultation_log?.outcome == null) {
                tvInformationalOutcomesValue.text = string_(R.string.text_no_informational_outcomes)
            } else {
                // A missing field prints as a single space character, so a null referral gives the
                // referral label followed by two spaces.
                tvInformationalOutcomesValue.text = "${string_(R.string.text_treatment)} ${consultationDetails.consultation_log?.outcome?.treatment ?: ' '}\n${string_(
                    R.string.text_follow_up
                )} ${consultationDetails.consultation_log?.outcome?.followUp ?: ' '}\n${string_(
                    R.string.text_referral
                )} ${consultationDetails.consultation_log?.outcome?.referral ?: ' '}\n${string_(
                    R.string.text_comment
                )} ${consultationDetails.consultation_log?.outcome?.comment ?: ' '}"

                // The typeface is read from assets each time this runs.
                val immediateCustomTypeFace : Typeface = Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf")

                val elements = tvInformationalOutcomesValue.text
                // The text is copied into a SpannableString so the labels can be styled and the
                // result set back at the end.
                val word = SpannableString(elements)

                // Sets link handling on the view, so clickable spans in its text would respond to
                // taps.
                tvInformationalOutcomesValue.movementMethod = LinkMovementMethod.getInstance()

                // Each label is set in the medium typeface
                val treatmentSpan : TypefaceSpan = CustomTypefaceSpanHelper("treatmentSpan",immediateCustomTypeFace)

                // indexOf finds the first place the label appears; each label is always present
                // because it was written into the text above. If a value before it contains the
                // label's text, the span lands on that value.
                val one  = tvInformationalOutcomesValue.text.indexOf(string_(R.string.text_treatment))
                // INCLUSIVE_INCLUSIVE lets the span grow over text inserted at either edge.
                word.setSpan(treatmentSpan,one,one+string_(R.string.text_treatment).length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val followUpSpan : TypefaceSpan = CustomTypefaceSpanHelper("followUpSpan",immediateCustomTypeFace)

                val two  = tvInformationalOutcomesValue.text.indexOf(string_(R.string.text_follow_up))
                word.setSpan(followUpSpan,two,two+string_(R.string.text_follow_up).length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val referralSpan : TypefaceSpan = CustomTypefaceSpanHelper("referralSpan",immediateCustomTypeFace)

                val three  = tvInformationalOutcomesValue.text.indexOf(string_(R.string.text_referral))
                word.setSpan(referralSpan,three,three+string_(R.string.text_referral).length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val commentSpan : TypefaceSpan = CustomTypefaceSpanHelper("commentSpan",immediateCustomTypeFace)

                val four  = tvInformationalOutcomesValue.text.indexOf(string_(R.string.text_comment))
                // The comment label is styled last; the four spans do not overlap because each
                // label has its own line.
                word.setSpan(commentSpan,four,four+string_(R.string.text_comment).length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // The styled copy replaces the plain text set above.
                tvInformationalOutcomesValue.text = word

                var editedOutcomeList = ""
                var updatedDate = ""

                // An edited outcome is added only when all four fields are non-blank; it then gets
                // the same date-heading rule, and a null date throws.
                if (consultationDetails.consultation_log?.editedOutcome != null && consultationDetails.consultation_log?.editedOutcome?.isNotEmpty() == true) {
                    consultationDetails.consultation_log?.editedOutcome?.forEach { outcome ->
                        if (outcome.outcome != null) {
                            if (!(outcome.outcome.comment.isNullOrBlank()
                                        || outcome.outcome.followUp.isNullOrBlank()
                                        || outcome.outcome.referral.isNullOrBlank()
                                        || outcome.outcome.treatment.isNullOrBlank())
                            ) {
                                val updatedHeadingWithDate: String? = if (updatedDate != outcome.date!!.convertToDate()) {
                                    updatedDate = outcome.date.convertToDate()
                                    "\n${string_(R.string.str_edited_by)}${outcome.editedBy}${string_(R.string.str_on_)}${outcome.date.convertToAppointmentDate()}\n"
                                } else {
                                    ""
                                }
                                editedOutcomeList += "${string_(R.string.text_treatment)} ${outcome.outcome.treatment}\n${string_(R.string.text_follow_up)} ${outcome.outcome.followUp}\n${string_(
                                    R.string.text_referral
                                )} ${outcome.outcome.referral}\n${string_(
                                    R.string.text_comment
                                )} ${outcome.outcome.comment}" + updatedHeadingWithDate
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides both views only for an exact empty string; null goes to the else branch, shows both
     * views and sets an empty red text.
     */
    private fun setHistoryInformation(
        aTextView: TextView,
        aHistory: String?,
        aView: View
    ) {
        if (aHistory == "") {
            aTextView.gone()
            aView.gone()
        } else {
            aView.visible()
            aTextView.visible()
            aTextView.setTextColor(color_(R.color.red_text))
            aTextView.text = aHistory
        }
    }

    /**
     * Each call builds a fresh adapter, so the download and progress callbacks from then on
     * refresh this new list.
     */
    override fun populateChatData(chatList: ArrayList<AppointmentChatModel>) {
        rvConversation.visible()
        rvConversation.setVertical()
        mChatAdapter = AppointmentChatAdapter(chatList, this)
        rvConversation.adapter = mChatAdapter
    }

    override fun errorOfChat() {

        // The no-chat message is shown only for session types other than face_to_face, which hides
        // chat entirely.
        if (appointmentType != "face_to_face") {
            tvNoChatHistoryError.visible()
        } else {
            tvNoChatHistoryError.gone()
        }
        rvConversation.gone()
    }


    /**
     * Opens the clip in a dialog that cannot be cancelled, so the close and full-screen buttons
     * are the only ways out, and both release the player first.
     */
    override fun performClick(videoUrl: String) {

        val view: View = View.inflate(this, R.layout.dialog_exo_player, null)

        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        mVideoDialog = dialog

        dialog.setView(
            view
        )

        val loadExoPlayerView: PlayerView = view.findViewById(R.id.player)
        val loadExoPlayerProgress: ProgressBar = view.findViewById(R.id.videoProgress)

        // Starts at the saved spot when the same URL was played last, otherwise from the start.
        initializeVideoPlayer(videoUrl, loadExoPlayerView, loadExoPlayerProgress)

        val ivCloseDialog = view.findViewById<ImageView>(R.id.ivCloseDialog)
        ivCloseDialog.setOnClickListener {
            // Releasing saves the position, so reopening the same clip resumes there.
            releasePlayer()
            dialog.dismiss()
        }
        // The full-screen player goes on from where this one stopped and hands its state back.
        view.findViewById<TextView>(R.id.tvFullScreen).setOnClickListener {
            // Releasing first writes the current position and window, which the intent below then
            // hands to full screen.
            releasePlayer()
            dialog.dismiss()
            // The full-screen activity returns its state with KEY_VIDEO_CALL_INTENT, and
            // onActivityResult stores it for the next player.
            startActivityForResult(VideoViewFullScreenActivity.newIntent(this, videoUrl, mCurrentVolume,
                isPlayWhenReady, mCurrentWindow, mPlaybackPosition), KEY_VIDEO_CALL_INTENT)
        }

        // Round the corners of the player view
        loadExoPlayerView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(outlineView: View, outline: Outline) {
                // Clips the player view to a rectangle with a 15-pixel corner radius at its
                // current size.
                outline.setRoundRect(0, 0, outlineView.width, outlineView.height, 15f)
            }
        }
        loadExoPlayerView.clipToOutline = true
        // Fast-forward and rewind each jump 10 seconds.
        loadExoPlayerView.fastForwardIncrementMs = 10000
        loadExoPlayerView.rewindIncrementMs = 10000
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    /**
     * Show dialog to navigate user to setting so as per user requirement we can show write permission dialog
     */
    private fun showWritePermissionRationalPermissionDialog() {
        // Offers the app settings screen, because a permission the user has denied is turned on
        // from there.
        val dialog = AlertDialog.Builder(
            this@AppointmentDetailsActivity,
            R.style.AlertDialogTheme
        )
        dialog.setTitle(string_(R.string.text_permission))
        dialog.setMessage(string_(R.string.text_write_permission))
        dialog.setCancelable(false).setPositiveButton(R.string.text_app_settings) { dialog, _ ->
            dialog.dismiss()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI points the settings screen at this app's own details page.
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        // Choosing not now only closes the dialog; the pending position stays set.
        dialog.setNegativeButton(R.string.not_now) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.show()
    }
}
