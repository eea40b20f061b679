/*
 * Plays a video from a URL full screen with ExoPlayer. It starts from the window, position and
 * play state passed in by newIntent, and returns the updated values as the activity result when
 * the user leaves through back or the home button. Depending on API level, the player is created
 * in onStart or onResume and released in onStop or onPause. releasePlayer saves position, window
 * and play state, so the next initializeVideoPlayer seeks back to them. A player listener toggles
 * the progress spinner, and a snackbar reports lost connectivity.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlinx.android.synthetic.main.activity_videoview_fullscreen.*

import timber.log.Timber

class VideoViewFullScreenActivity : BaseActivity() {
    /**
     * Null whenever no player exists: before the first initializeVideoPlayer call and after each
     * releasePlayer.
     */
    private var mSimpleExoPlayer: SimpleExoPlayer? = null
    private var mCurrentVolume = 0F
    /**
     * Resume state, filled from the intent and refreshed by releasePlayer and closeScreen. seekTo
     * applies it to the next player.
     */
    private var isPlayWhenReady: Boolean = false
    private var mCurrentWindow: Int = 0
    private var mPlaybackPosition: Long = 0
    private lateinit var mVideoUrl: String
    private var isInternetConnected = true


    companion object {
        const val KEY_VIDEO_URL = "VideoUrl"
        const val KEY_CURRENT_VOLUME = "CurrentVolume"
        const val KEY_IS_PLAY_WHEN_READY = "PlayWhenReady"
        const val KEY_CURRENT_WINDOW = "CurrentWindow"
        const val KEY_PLAY_BACK_POSITION = "PlayBackPosition"

        /**
         * closeScreen sends back the same keys, except the URL, through setResult.
         */
        fun newIntent(
            context: Context,
            videoUrl: String,
            currentVolume: Float,
            playWhenReady: Boolean,
            currentWindow: Int,
            playbackPosition: Long
        ): Intent {
            return Intent(context, VideoViewFullScreenActivity::class.java)
                .putExtra(KEY_VIDEO_URL, videoUrl)
                .putExtra(KEY_CURRENT_VOLUME, currentVolume)
                .putExtra(KEY_IS_PLAY_WHEN_READY, playWhenReady)
                .putExtra(KEY_CURRENT_WINDOW, currentWindow)
                .putExtra(KEY_PLAY_BACK_POSITION, playbackPosition)
        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        Timber.d("Is Internet available $isInternetConnected")

        when {
            !isInternetConnected -> {
                setSnackBar(flRootView, string_(R.string.error_network))
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_videoview_fullscreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        handleClickListener()
    }

    private fun getIntentData() {
        // newIntent always supplies the URL, while the other extras fall back to zero or false
        // when absent.
        mVideoUrl = intent.getStringExtra(KEY_VIDEO_URL)
        mCurrentVolume = intent.getFloatExtra(KEY_CURRENT_VOLUME, 0F)
        isPlayWhenReady = intent.getBooleanExtra(KEY_IS_PLAY_WHEN_READY, false)
        mCurrentWindow = intent.getIntExtra(KEY_CURRENT_WINDOW, 0)
        mPlaybackPosition = intent.getLongExtra(KEY_PLAY_BACK_POSITION, 0L)
    }

    override fun onBackPressed() {
        closeScreen()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                closeScreen()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun closeScreen() {
        // Reads the player with !!, so this relies on a live player, which exists between
        // onStart/onResume and onStop/onPause.
        mPlaybackPosition = mSimpleExoPlayer!!.currentPosition
        mCurrentWindow = mSimpleExoPlayer!!.currentWindowIndex
        isPlayWhenReady = mSimpleExoPlayer!!.playWhenReady

        val intent = Intent()
        intent.putExtra(KEY_CURRENT_VOLUME, mCurrentVolume)
        intent.putExtra(KEY_IS_PLAY_WHEN_READY, isPlayWhenReady)
        intent.putExtra(KEY_CURRENT_WINDOW, mCurrentWindow)
        intent.putExtra(KEY_PLAY_BACK_POSITION, mPlaybackPosition)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Above M (N and later), the player lives from onStart to onStop, so it keeps playing
        // while visible but not focused, as in multi-window. On M and below, it lives from
        // onResume to onPause.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializeVideoPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // On newer APIs, the null check means a player already built in onStart is not created and
        // prepared a second time.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || mSimpleExoPlayer == null) {
            initializeVideoPlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        // Snapshots the state before releasing. For example, stopping at 15000 ms in window 0
        // makes the next initializeVideoPlayer call seekTo(0, 15000).
        if (mSimpleExoPlayer != null) {
            mPlaybackPosition = mSimpleExoPlayer!!.currentPosition
            mCurrentWindow = mSimpleExoPlayer!!.currentWindowIndex
            isPlayWhenReady = mSimpleExoPlayer!!.playWhenReady
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        // Hides the status and navigation bars in sticky immersive mode. The stable,
        // hide-navigation layout flags lay the content out as if the bars were gone, so it does
        // not shift when they reappear.
        playerView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun initializeVideoPlayer() {
        // Creation, state restore and listener wiring happen only for a new player, but the media
        // source is built and prepared on every call.
        if (mSimpleExoPlayer == null) {
            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(
                    this,
                    DefaultRenderersFactory(this),
                    DefaultTrackSelector(),
                    DefaultLoadControl()
                )

            playerView.player = mSimpleExoPlayer
            mSimpleExoPlayer?.let {
                it.playWhenReady = isPlayWhenReady
                it.seekTo(mCurrentWindow, mPlaybackPosition)
                // Replaces the volume received from the intent with the new player's own volume,
                // and closeScreen returns this value.
                mCurrentVolume = it.volume
            }
            mSimpleExoPlayer?.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Ready or ended hides the spinner. Intending to play in any other state, such
                    // as buffering or idle, shows it. When paused, it stays hidden.
                    when {
                        playWhenReady && playbackState == Player.STATE_READY -> {
                            videoProgress.gone()
                        }
                        playWhenReady && playbackState == Player.STATE_ENDED -> {
                            videoProgress.gone()
                        }
                        playWhenReady -> {
                            videoProgress.visible()
                        }
                        else -> {
                            videoProgress.gone()
                        }
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    // An error only hides the spinner and shows nothing else to the user.
                    videoProgress.gone()
                }
            })
        }
        val uri = Uri.parse(mVideoUrl)
        val mediaSource = buildMediaSource(uri)
        // resetPosition false keeps the seekTo position set above, and resetState true drops any
        // earlier source and state.
        mSimpleExoPlayer?.prepare(mediaSource, false, true)
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // Builds a progressive (non-adaptive) source fetched over HTTP, sending the string as the
        // user agent.
        return ExtractorMediaSource.Factory(
            DefaultHttpDataSourceFactory("SampleHealthApp")
        ).createMediaSource(uri)
    }

    private fun handleClickListener() {

    }
}
