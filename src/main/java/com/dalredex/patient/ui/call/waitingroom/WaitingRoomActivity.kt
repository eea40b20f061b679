/*
 * Shows a waiting room for the appointment passed in the launching intent and keeps an ActionCable
 * subscription to WaitingRoomChannel for it. onCreate reads the appointment, records the entry
 * time, subscribes with the app's auth token and the appointment id, and then logs an analytics
 * event with the gap between entry and the appointment start. The consumer is built with the
 * activity instance, connected once per onCreate and disconnected in onDestroy. Both the home
 * button and back press replace the whole task with MySessionsActivity.
 */
package com.dalredex.patient.ui.call.waitingroom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.BuildConfig
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getTimeInMillis
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.timestamp
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.model.SessionResponse
import com.google.gson.Gson
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import java.net.URI
import java.util.concurrent.TimeUnit
import timber.log.Timber

class WaitingRoomActivity : BaseActivity(){
    private var mAnalytics: Analytics? = null
    /**
     * Entry time into the waiting room, set in onCreate and used as the start of the analytics
     * gap.
     */
    private var mStartTimestamp: Long = 0
    companion object {
        const val KEY_APPOINTMENT = "KEY_APPOINTMENT"
        /**
         * Builds the only intent this activity expects, since onCreate requires the
         * KEY_APPOINTMENT extra.
         */
        fun newIntent(context: Context, appointment: Appointment): Intent {
            return Intent(context, WaitingRoomActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(KEY_APPOINTMENT, appointment)
            }
        }
    }

    /**
     * Created when the activity object is constructed, before onCreate; handleWaitingRoom connects
     * it and onDestroy disconnects it.
     */
    private val consumer: Consumer = ActionCable.createConsumer(URI(BuildConfig.ACTION_URL))

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternet isConnected $isInternetConnected")
    }

    private lateinit var appointment: Appointment

    override fun getLayoutResId(): Int {
        return R.layout.activity_waitingroom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAnalytics = Analytics(this)
        // Must be set before captureAnalyticsForJoinCallBeforeAppointment, which subtracts it from
        // the appointment start.
        mStartTimestamp = timestamp()

        findViewById<TextView>(R.id.tvTitle).gone()

        statusBarColor(Color.WHITE)
        // A missing extra makes this cast fail on null and crash onCreate.
        appointment = intent.extras?.get(KEY_APPOINTMENT) as Appointment
        handleWaitingRoom()
        captureAnalyticsForJoinCallBeforeAppointment()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                intentToAppointment()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Runs the default back handling first, then still replaces the task with the sessions
        // screen.
        super.onBackPressed()
        intentToAppointment()
    }

    private fun intentToAppointment() {
        val intent = MySessionsActivity.newIntent(this)
        // CLEAR_TASK with NEW_TASK starts MySessionsActivity as the root of a fresh task and drops
        // this activity and any others below it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun captureAnalyticsForJoinCallBeforeAppointment() {
        // Requires a non-null startTime; a null value throws here during onCreate.
        val appointmentStartTimestamp = getTimeInMillis(appointment.startTime!!)
        val waitingRoomEntryTimestamp = mStartTimestamp
        // Positive when the waiting room is entered before the start, negative when entered after
        // it.
        val durationMillis = appointmentStartTimestamp - waitingRoomEntryTimestamp
        // Keeps only minutes within the hour and seconds within the minute, so 125000 ms gives
        // "02:05" and 3725000 ms also gives "02:05".
        val formattedDuration = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1)
        )

        // Capture the analytics event for waitingroom entry before appointment with duration as a parameter
        mAnalytics?.let { analytics ->
            val params = Bundle().apply {
                putString("duration_difference", formattedDuration)
                // Carries the full gap in seconds, 3725 for 3725000 ms, without the hour wrap of
                // the formatted string.
                putLong("duration_difference_seconds", TimeUnit.MILLISECONDS.toSeconds(durationMillis))
            }
            analytics.captureEvent("entered_wait_room_before_appointment", params)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        disconnectConsumer()
    }

    private fun disconnectConsumer() {
        consumer.disconnect()
    }

    private fun handleWaitingRoom(){
        val channel = Channel("WaitingRoomChannel")
        // The token and appointment id go out as the channel's subscription parameters.
        channel.addParam("auth_token", AppApplication.tokenHolder.token)
        channel.addParam("appointment_id", appointment.appointmentId)
        // The subscription and its callbacks are set up before connect() below, so they are in
        // place once the socket opens.
        consumer.subscriptions.create(channel)
            .onConnected {
                Timber.d("cableDebug onConnected")
            }
            .onRejected {
                Timber.d("cableDebug onRejected")
            }
            .onReceived {
                Timber.d("cableDebug onReceived: $it")
                Gson().fromJson(it, SessionResponse::class.java).code
            }
            .onDisconnected {
                Timber.d("cableDebug onDisconnected")
            }
            .onFailed {
                Timber.d("cableDebug onFailed: ${it.message}")
                it.printStackTrace()
            }
        consumer.connect()
    }

}
