/*
 * Confirmation screen that reads the CALLED_FROM and IS_SKIP_DOCUMENT extras in onCreate and then
 * waits for one of two throttled buttons. Each button sends the user either to identity
 * verification or to the sessions list, and then finishes this screen. handleInternetAccess keeps
 * a connectivity flag that gates the upload-or-appointment button only. Adding an event to the
 * device calendar starts from a granted permission result for REQUEST_CODE_CALENDAR. Back presses
 * are ignored.
 */
package com.dalredex.patient.ui.thankyou

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.CalendarContract
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getTimeInMillis
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.verifyidentity.VerifiyIdentityActivity
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class ThankYouActivity : BaseActivity() {




    private lateinit var calledFrom: String
    private lateinit var appointment: Appointment
    /**
     * When true, both buttons route to VerifiyIdentityActivity instead of the sessions list.
     */
    private var isSkippedIdProof = false
    /**
     * Holds both click subscriptions so that onDestroy can release them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created only when the screen was opened from the appointment flow; while it stays null,
     * analytics calls do nothing because they use a safe call.
     */
    private var mAnalytics: Analytics? = null

    /**
     * Starts as true and is updated through the BaseActivity override below.
     */
    private var isInternetConnected = true

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    companion object {
        const val REQUEST_CODE_CALENDAR = 222
        const val CALLED_FROM = "CalledFrom"
        const val IS_FROM_APPOINTMENT = "FromAppointment"
        const val IS_SKIP_DOCUMENT = "SkipDocument"
        const val APPOINTMENT_RES = "AppointmentBookRes"

        /**
         * Builds the launch intent with the two extras that initView reads.
         */
        fun newIntent(context: Context, calledFrom: String, isSkipDocument: Boolean) =
            Intent(context, ThankYouActivity::class.java)
                .putExtra(CALLED_FROM, calledFrom)
                .putExtra(IS_SKIP_DOCUMENT, isSkipDocument)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // setTheme must come before super.onCreate so the stored theme applies when views are
        // created; -1 means no theme was stored, so the default theme stays.
        val sharedPreferences = getSharedPreferences("themePreferenceFile", MODE_PRIVATE)
        val themeResId = sharedPreferences.getInt("themeResId", -1)
        if(themeResId!=-1) {
            setTheme(themeResId)
        }
        super.onCreate(savedInstanceState)
        initView()
        handleClickListener()
    }


    override fun onDestroy() {
        super.onDestroy()
        safeDispose()
    }

    /**
     * clear disposes the current subscriptions, and dispose makes the container dispose anything
     * added to it later.
     */
    private fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    private fun initView() {
        calledFrom = intent.getStringExtra(CALLED_FROM)
        if (calledFrom == IS_FROM_APPOINTMENT)
            mAnalytics = Analytics(this)

        isSkippedIdProof = intent.getBooleanExtra(IS_SKIP_DOCUMENT, false)
    }

    private fun intentToMyAppointment() {
        // The extra flags the sessions screen as opened from this flow; finishing removes this
        // screen from the back stack.
        startActivity(MySessionsActivity.newIntent(this).putExtra("isAppointmentOnBack", true))
        finish()
    }

    private fun handleClickListener() {
        // throttleFirst drops taps within one second of an accepted tap: taps at 0, 400 and 1200
        // ms produce events at 0 and 1200 only.
        RxView.clicks(findViewById<TextView>(R.id.tvUploadIdOrAppointment))
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                if (isInternetConnected) {
                    // Only IS_FROM_APPOINTMENT is handled; a tap with any other value does
                    // nothing.
                    when (calledFrom) {
                        IS_FROM_APPOINTMENT -> {
                            if (isSkippedIdProof) {
                                startActivity(
                                    VerifiyIdentityActivity.newIntent(
                                        this,
                                        false,
                                        IS_FROM_APPOINTMENT
                                    )
                                )
                            } else {
                                intentToMyAppointment()
                            }
                            finish()
                        }
                    }
                } else {
                    // Only this button checks connectivity; btnDone routes regardless of it.
                    internetNotAvailable()
                }
            }.addTo(disposables)

        RxView.clicks(findViewById<Button>(R.id.btnDone))
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                // Routes on the skip flag alone, whatever calledFrom holds.
                if (isSkippedIdProof) {
                    startActivity(
                        VerifiyIdentityActivity.newIntent(
                            this,
                            false,
                            IS_FROM_APPOINTMENT
                        )
                    )
                    finish()
                } else {
                    intentToMyAppointment()
                }
                finish()
            }.addTo(disposables)
    }

    private fun addToCalendar() {

        try {
            // Opens the calendar app's event editor, prefilled with the booked start and end
            // times, a title and a busy status.
            val intent = Intent(Intent.ACTION_EDIT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(
                    CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    appointment.bookedStartTime?.getTimeInMillis()
                )
                .putExtra(
                    CalendarContract.EXTRA_EVENT_END_TIME,
                    appointment.bookedEndTime?.getTimeInMillis()
                )
                .putExtra(
                    CalendarContract.Events.TITLE,
                    string_(this, R.string.text_calendar_title)
                )
                .putExtra(
                    CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.AVAILABILITY_BUSY
                )
            startActivity(intent)
            // Analytics is recorded only after the editor starts without throwing.
            captureAnalyticsForAddCalendar()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            displayMessage(string_(this, R.string.install_calendar))
        } catch (e: Exception) {
            e.printStackTrace()
            displayMessage(string_(this, R.string.error_internal_server))
        }
    }

    private fun internetNotAvailable() {
        displayMessage(string_(this, R.string.error_network))
    }

    private fun displayMessage(message: String) {
        findViewById<ConstraintLayout>(R.id.clRootView).setSnackBar(message)
    }

    private fun captureAnalyticsForAddCalendar() {
        val paramBundle = Bundle()
        paramBundle.putString("is_added", "yes")
        // Does nothing when mAnalytics is null, that is, when the screen was not opened from the
        // appointment flow.
        mAnalytics?.captureEvent("booked_appointment_added_to_calendar", paramBundle)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted first result for the calendar request leads to addToCalendar; a denied or
        // empty result is silently ignored.
        if (requestCode == REQUEST_CODE_CALENDAR) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addToCalendar()
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_thank_you

    /**
     * The empty override blocks back navigation, so the user can leave only through the buttons.
     */
    override fun onBackPressed() {}
}
