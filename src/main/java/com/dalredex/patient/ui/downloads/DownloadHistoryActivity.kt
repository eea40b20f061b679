/*
 * Shows a menu of document categories, and each tapped entry opens DownloadsActivity with that
 * category's title, which the next screen maps to a document type. An "isAppointmentOnBack" extra
 * read in onCreate decides where the toolbar home button leads. If it is set, the button leads
 * into a cleared task at HomeActivity. Otherwise it leads to RecordsActivity when the
 * "NotificationScreen" key exists in the "NotificationPref" preferences, or else to normal back
 * navigation. Click subscriptions share one CompositeDisposable, which onDestroy releases along
 * with clearing those preferences.
 */
package com.dalredex.patient.ui.downloads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.records.RecordsActivity
import io.reactivex.disposables.CompositeDisposable

class DownloadHistoryActivity : BaseActivity() {
    /**
     * Collects the subscriptions created by setCustomClickListener so onDestroy can release them
     * together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set only from the launching intent; when the extra is absent it stays false and home presses
     * take the preference-based path in backPressed.
     */
    private var backAppointment = false

    companion object {
        /**
         * These strings are both the toolbar titles DownloadsActivity shows and the keys its
         * setupTabs matches, so editing one changes both.
         */
        const val DOWNLOAD_TYPE_SICK_NOTE = "Fit Note"
        const val DOWNLOAD_TYPE_PRESCRIPTION = "Prescription"
        const val DOWNLOAD_TYPE_REFERRAL_NOTE = "Referral"
        const val DOWNLOAD_TYPE_OTHER = "Other Notes"
        const val DOWNLOAD_TYPE_INVOICE = "Invoice"

        /**
         * Only "KEY_BACK_ENABLE" is set here, so screens opened through this method take the
         * non-appointment back path.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, DownloadHistoryActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_download_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE

        statusBarColor(resources.getColor(R.color.white))

        // Checking hasExtra first means extras is non-null when the assertion runs.
        if(intent.hasExtra("isAppointmentOnBack")){
            backAppointment = intent.extras!!.getBoolean(
                "isAppointmentOnBack")
        }

        handleViewClicks()
    }

    private fun handleViewClicks(){
        findViewById<TextView>(R.id.tvprescription).setCustomClickListener(compositeDisposable) {
            startActivity(DownloadsActivity.newIntent(this, DOWNLOAD_TYPE_PRESCRIPTION))
        }

        findViewById<TextView>(R.id.tvfitnote).setCustomClickListener(compositeDisposable) {
            startActivity(DownloadsActivity.newIntent(this, DOWNLOAD_TYPE_SICK_NOTE))
        }

        findViewById<TextView>(R.id.tvfreferral).setCustomClickListener(compositeDisposable) {
            startActivity(DownloadsActivity.newIntent(this, DOWNLOAD_TYPE_REFERRAL_NOTE))
        }

        findViewById<TextView>(R.id.tvothernotes).setCustomClickListener(compositeDisposable) {
            startActivity(DownloadsActivity.newIntent(this, DOWNLOAD_TYPE_OTHER))
        }
    }

    /**
     * Clears subscriptions before disposing the container; once disposed, any disposable added
     * later is disposed at once.
     */
    fun safeDispose() {
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        safeDispose()

        val appSharedPrefs = this.getSharedPreferences("NotificationPref", Context.MODE_PRIVATE)
        val prefsEditor = appSharedPrefs.edit()

        // isChangingConfigurations is true during rotation, so the notification flag survives a
        // configuration change; clear() removes every key in this preference file, not only
        // "NotificationScreen".
        if (!isChangingConfigurations && appSharedPrefs.contains("NotificationScreen")) {
            prefsEditor.clear()
            prefsEditor.apply()
            prefsEditor.commit()
        }
    }

    /**
     * Only the toolbar home button is routed through backPressed; other items go to the base
     * implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                backPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun backPressed(){
        if( backAppointment){
            val intent = HomeActivity.newIntent(this)
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so HomeActivity becomes the
            // only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()

        }else{
            val appSharedPrefs = this.getSharedPreferences("NotificationPref", Context.MODE_PRIVATE)
            val prefsEditor = appSharedPrefs.edit()

            // Opened from a notification: clear the flag and return to the records screen
            if (appSharedPrefs.contains("NotificationScreen")) {
                prefsEditor.clear()
                prefsEditor.apply()
                prefsEditor.commit()
                startActivity(RecordsActivity.newIntent(this))
                finish()
            }
            else {
                super.onBackPressed()
                finish()
            }

        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
    }
}
