package com.dalredex.patient.ui.call.incomingcall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.dalredex.patient.R
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.base.BaseActivity

/**
 * The last screen of a consultation: shown when a call ends without a summary to buy from, and
 * after the summary's purchase is paid (FROM_CALL_SUMMARY). Callers clear the task, so leaving it
 * (button or back) opens the sessions list as the only screen.
 */
class CallCompletedActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_call_completed

    override fun handleInternetAccess(isInternetConnected: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(FROM_CALL_SUMMARY, false)) {
            findViewById<TextView>(R.id.tvCallCompletedMessage).setText(R.string.text_calls_purchase_completed_message)
        }
        findViewById<Button>(R.id.btnCallCompletedDone).setOnClickListener { intentToSessions() }
    }

    override fun onBackPressed() {
        intentToSessions()
    }

    private fun intentToSessions() {
        val intent = MySessionsActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    companion object {
        const val FROM_CALL_SUMMARY = "FROM_CALL_SUMMARY"

        fun newIntent(context: Context): Intent = Intent(context, CallCompletedActivity::class.java)
    }
}
