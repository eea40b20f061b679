/*
 * Shows a fullscreen two-page welcome pager with links to register, sign in and read the terms.
 * onCreate injects the dependencies, handles extras left by a session logout, builds the pager,
 * wires the click handlers and asks OneSignal for the device ids, saving the user id through
 * userHolder. handleInternetAccess keeps a connectivity flag that decides whether the terms dialog
 * opens or a network error snackbar is shown. Fullscreen is set in two places: window flags when
 * the layout id is requested, and system UI flags on every resume.
 */
package com.dalredex.patient.ui.welcome

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.questionnaire.WebViewDialog
import com.onesignal.OneSignal
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_welcome.*
import timber.log.Timber
import javax.inject.Inject

class WelcomeActivity : BaseActivity() {
    /**
     * Filled by the component injection in onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var userHolder: UserHolder
    private var mAnalytics: Analytics? = null

    /**
     * Starts true, so the terms link works until handleInternetAccess reports that the network is
     * lost.
     */
    private var isInternetConnected = true

    /**
     * Passed to every click listener set up in handleClickEvents.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {
        const val SESSION_LOGOUT_REASON = "LogoutReason"
        const val SESSION_LOGOUT_USER_EMAIL = "LogoutEmail"
        // Number of welcome pages. It must not exceed the size of WelcomeFragment's image, title
        // and description arrays, which have two entries each.
        const val SCREEN_ITEMS = 2
    }

    override fun getLayoutResId(): Int {
            // requestWindowFeature only takes effect before the content view is set, so this has
            // to run ahead of that.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            return R.layout.activity_welcome
        }

    fun fullScreen() {
        val decorView = window.decorView
        var uiOptions = decorView.systemUiVisibility
        val immersiveOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE
        // The flags are OR-ed in, so a flag already present in the current
        // visibility is kept rather than cleared.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        if (Build.VERSION.SDK_INT >= 18) {
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        // On API 19, for example, all three version checks pass, so hide-navigation, fullscreen
        // and sticky immersive are all added before the value is written back.
        window.decorView.systemUiVisibility = uiOptions
    }

    override fun handleInternetAccess(isAvailable: Boolean) {
        isInternetConnected = isAvailable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        if (intent.hasExtra(SESSION_LOGOUT_USER_EMAIL))
            // Clears pattern security for the email that the logout intent carried.
            clearPatternSecurity(intent.getStringExtra(SESSION_LOGOUT_USER_EMAIL))
        // A missing extra reads as false, so the session-timeout snackbar only appears when the
        // sender set the flag.
        if (intent.getBooleanExtra(SESSION_LOGOUT_REASON, false))
            setSnackBar(
                clRootLayout,
                string_(this, R.string.text_session_out_reason)
            )
        initPager()
        handleClickEvents()

        //Logic to get user id for one signal
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(userId: String, registrationId: String?) {
                Timber.d("User for one signal :$userId")
                // The OneSignal user id is saved as the player id. The registration id may be null
                // and is only logged.
                userHolder.saveOneSignalPlayerId(userId)
                if (registrationId != null) Timber.d("registrationId for one signal :$registrationId")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The system UI flags are applied again on every resume, so the bars are hidden each time
        // the screen returns to the front.
        fullScreen()
    }

    private fun initPager() {
        val pager = WelcomeAdapter(supportFragmentManager)
        for (page in 0 until SCREEN_ITEMS)
            // Each page fragment gets its index, 0 or 1, which it uses to pick its content. The
            // page title is empty.
            pager.addFragment(WelcomeFragment.newInstance(page), "")
        vpWelcome.adapter = pager
        // The indicator is bound after the adapter is set, so it can read the page count.
        vpIndicator.setViewPager(vpWelcome)
    }

    private fun handleClickEvents() {
        setCustomClickListener(tvRegister, compositeDisposable) {
            startActivity(
                PersonalDetailsActivity.newIntent(
                    this,
                    ""
                )
            )
        }

        setCustomClickListener(tvWcAccountLogin,compositeDisposable) {
            startActivity(SigninActivity.newIntent(this))
        }
        setCustomClickListener(tvTermsCondition,compositeDisposable) {
            if (isInternetConnected) {
                analyticsForTermsCondition()
                // Any earlier dialog with the same tag is removed in the same transaction, so
                // repeated taps do not stack two dialogs.
                val ft = fragmentManager.beginTransaction()
                val prev = fragmentManager.findFragmentByTag("TermsConditionDialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                // Create and show the dialog.
                val newFragment = WebViewDialog.newIntentForUrl("https://files.example/policies/Terms_and_Conditions.pdf")
                newFragment.show(ft, "TermsConditionDialog")
            } else
                setSnackBar(clRootLayout, string_(this, R.string.error_network))
        }
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }



    private fun analyticsForTermsCondition() {
        // A new Analytics instance is created on every tap before the read event is sent.
        mAnalytics = Analytics(this)

        if(mAnalytics!=null){
            val bundle = Bundle()
            bundle.putString("is_readed","yes")
            mAnalytics!!.captureEvent("read_terms_and_condition", bundle)
        }
    }
}
