/*
 * Offers the user a device-credential lock after sign-in or from other screens, and records the
 * choice. onCreate reads the extras and shows the setup state; the main button asks
 * PatternSecurityHelper to open the system credential prompt, and an OK result arrives in
 * onActivityResult, which stores ENABLED, marks the account data true and switches to the done
 * state. A second press then leaves the screen. "Not now" stores INIT, marks the account data
 * false and leaves at once. isCalledFromSecurityCheck decides whether leaving opens the home
 * screen or just finishes back to the caller.
 */
package com.dalredex.patient.ui.auth.patternsecurity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.dalredex.patient.ui.home.HomeActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_setup_pattern_security.*
import timber.log.Timber

class PatternSecurityActivity : BaseActivity() {

    /**
     * Source tag used only to choose the analytics event name; it stays null when the extra is
     * absent, and then no event is logged.
     */
    private var mSetupCalledFrom: String? = null
    private var mAnalytics: Analytics? = null
    /**
     * Flips to true after a confirmed credential and turns the main button from "start setup" into
     * "leave".
     */
    private var isDoneScreen = false
    private lateinit var email : String
    private var isCalledFromSecurityCheck = false

    override fun getLayoutResId(): Int = R.layout.activity_setup_pattern_security

    companion object {

        const val Email ="email"
        const val CalledFromSecurityCheck = "isCalledFromSecurityCheck"

        /**
         * Packs the email, the security-check flag and the source tag under the keys this activity
         * reads back in onCreate.
         */
        fun newIntent(
            context: Context,
            email : String,
            calledFromSecurityCheck : Boolean,
            setupCallFrom: String?
        ): Intent {
            val intent = Intent(context, PatternSecurityActivity::class.java)
            intent.putExtra(Email, email)
            intent.putExtra(CalledFromSecurityCheck, calledFromSecurityCheck)
            intent.putExtra(PatternSecurityHelper.SETUP_CALL_FROM,setupCallFrom)
            return intent
        }
    }

    @Inject
    lateinit var userHolder : UserHolder

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        mAnalytics = Analytics(this)
        mSetupCalledFrom = if (intent.hasExtra(PatternSecurityHelper.SETUP_CALL_FROM))
            intent.getStringExtra(PatternSecurityHelper.SETUP_CALL_FROM) else null
        updateViews(true)
        // newIntent always sets this extra; if the screen is started without it, the non-null
        // assertion throws here.
        email = intent.extras?.getString(Email)!!
        isCalledFromSecurityCheck = intent.extras?.getBoolean(CalledFromSecurityCheck,false)!!

        btnUsePatternSecurity.setOnClickListener {

            // The done state either goes home or, when opened from a security check, returns
            // RESULT_OK to the caller.
            if(isDoneScreen)
                if(!isCalledFromSecurityCheck) intentToHomeScreen()
                else{
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            else
                PatternSecurityHelper(this@PatternSecurityActivity).callPatternActivity()

        }

        tvPatternSecurityNotNow.setOnClickListener {
            val bundle = Bundle()
            // The same "is_setuped" parameter is sent as "yes" on success, so one event name
            // carries both outcomes.
            bundle.putString("is_setuped","no")

            // A null or unknown source matches no branch and logs nothing.
            when(mSetupCalledFrom){
                PatternSecurityHelper.SETUP_CALL_FROM_SETTING -> {
                    mAnalytics?.captureEvent("security_setup_from_settings",bundle)
                }
                PatternSecurityHelper.SETUP_CALL_FROM_CLINICAL_RECORDS -> {
                    mAnalytics?.captureEvent("security_setup_from_clinical_records",bundle)
                }
                PatternSecurityHelper.SETUP_CALL_FROM_AFTER_LOGIN ->{
                    mAnalytics?.captureEvent("security_setup_after_login",bundle)
                }

            }
            AccountUtil.setUserData(
                this@PatternSecurityActivity,
                email, false
            )
            // The INIT state is stored under userHolder.useremail, not under the email extra used
            // for the account data just above.
            PatternSecurityHelper.setPatternSecurity(this@PatternSecurityActivity,
                userHolder.useremail!!, PatternSecurityHelper.PatternSecurityShowState.INIT)
            if(!isCalledFromSecurityCheck) intentToHomeScreen()
            else finish()
        }

        // Opening this screen clears the one-time pattern toast flag, but only while a password
        // expiry is due.
        if(userHolder.passwordExpiryDue) {
            if(userHolder.isShowToastOneTimePattern)
                userHolder.isShowToastOneTimePattern = false
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when{

            // A cancelled prompt, or any other request code, is ignored and the screen stays in
            // its setup state.
            requestCode == PatternSecurityHelper.PATTERN_REQUEST_CODE
                    && resultCode == Activity.RESULT_OK  -> {

                val bundle = Bundle()
                bundle.putString("is_setuped","yes")
                when(mSetupCalledFrom){
                    PatternSecurityHelper.SETUP_CALL_FROM_AFTER_LOGIN ->{
                        mAnalytics?.captureEvent("security_setup_after_login",bundle)
                    }
                    PatternSecurityHelper.SETUP_CALL_FROM_CLINICAL_RECORDS -> {
                        mAnalytics?.captureEvent("security_setup_from_clinical_records",bundle)
                    }
                    PatternSecurityHelper.SETUP_CALL_FROM_SETTING -> {
                        mAnalytics?.captureEvent("security_setup_from_settings",bundle)
                    }

                }

                PatternSecurityHelper.setPatternSecurity(this@PatternSecurityActivity,
                    userHolder.useremail!!, PatternSecurityHelper.PatternSecurityShowState.ENABLED)

                AccountUtil.setUserData(
                    this@PatternSecurityActivity,
                    email, true
                )
                // The screen switches to the done state before the flag is set; the flag only
                // affects the next button press.
                updateViews(false)
                isDoneScreen = true
            }
        }
    }


    /**
     * Finishing after starting home keeps Back from returning to this screen.
     */
    private fun intentToHomeScreen(){
        val intent = HomeActivity.newIntent(this)
        startActivity(intent)
        finish()
    }

    /**
     * true shows the setup state with the lock image and "Not now"; false shows the done state
     * with the check image and hides "Not now".
     */
    private fun updateViews(isSetUp : Boolean){

        tvUsePatternSecurity.text =
            if(isSetUp)
                string_(R.string.pattern_setup_for_security)
            else
               string_(R.string.pattern_setup_ready_to_go)

        tvPatternSecurityInfo.text =
                if(isSetUp)
                    string_(R.string.pattern_setup_info)
                else string_(R.string.security_pattern_setup_info)

        btnUsePatternSecurity.text =
            if(isSetUp)
                string_(R.string.pattern_use_security) else string_(R.string.done_text)

        tvPatternSecurityNotNow.visibility =
            if(isSetUp)
                View.VISIBLE
            else
                View.GONE
        if(isSetUp)
            ivPatternSecuritySetup.setImageResource(R.drawable.ic_pattern_lock)
        else
            ivPatternSecuritySetup.setImageResource(R.drawable.ic_check_green_big)
    }

}
