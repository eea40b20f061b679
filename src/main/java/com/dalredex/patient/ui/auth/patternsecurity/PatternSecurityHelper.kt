/*
 * Detects whether the device has a secure screen lock and keeps the user's lock choice in a
 * private "PatternSecurity" SharedPreferences file. The companion functions handle lock detection
 * and that stored state. An instance is tied to one activity; it opens the system credential
 * prompt and routes the user either to PatternSecurityActivity or straight to HomeActivity. The
 * state is the string INIT or ENABLED, and a missing value reads as INIT, so the setup screen
 * keeps appearing until ENABLED is stored.
 */
package com.dalredex.patient.ui.auth.patternsecurity

import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.dalredex.patient.R
import com.dalredex.patient.ui.home.HomeActivity

/**
 * Handles validation of Android version and screen locked/unlocked
 */
class PatternSecurityHelper (private val activity: AppCompatActivity) {

    companion object {

        const val PATTERN_REQUEST_CODE = 101

        /**
         * On API 23 and up this asks KeyguardManager whether the device is secure; older versions
         * count a lock if either the pattern setting or the secure keyguard check is true.
         */
        fun isDeviceScreenLocked(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isDeviceLocked(context)
            } else isPatternSet(context) || isPassOrPinSet(context)
        }

        @TargetApi(Build.VERSION_CODES.M)
        private fun isDeviceLocked(context: Context): Boolean {
            val keyguardManager = context
                .getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            return keyguardManager!!.isDeviceSecure
        }

        /**
         * Reads the LOCK_PATTERN_ENABLED secure setting; a value of 1 means a pattern is set, and
         * a missing setting gives false.
         */
        private fun isPatternSet(context: Context): Boolean {
            val cr = context.contentResolver
            //0 - None
            //1 - Pattern
            try {
                val lockPatternEnable =
                    Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED)
                return lockPatternEnable == 1
            } catch (e: Settings.SettingNotFoundException) {
            }

            return false
        }


        private fun isPassOrPinSet(context: Context): Boolean {
            //returns true if anything(password,PIN or pattern set) set else returns false if Swipe is set or nothing is set
            val keyguardManager = context
                .getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            return keyguardManager!!.isKeyguardSecure
        }

        /**
         * The SETUP_CALL_FROM extra carries one of the three source values below, which
         * PatternSecurityActivity maps to analytics event names.
         */
        const val SETUP_CALL_FROM = "setup_call_from"
        const val SETUP_CALL_FROM_SETTING = "from_settings"
        const val SETUP_CALL_FROM_CLINICAL_RECORDS = "from_clinical_records"
        const val SETUP_CALL_FROM_AFTER_LOGIN ="after_login"
        /**
         * Request code for starting PatternSecurityActivity, kept apart from PATTERN_REQUEST_CODE
         * (101), which is used for the system prompt.
         */
        const val PATTER_ACTIVITY_REQUEST_CODE = 102

        const val PATTERN_SECURITY_STATE = "isPatternSecuritySet"

        private fun sp(context: Context) : SharedPreferences{
            return context.getSharedPreferences("PatternSecurity",Context.MODE_PRIVATE)
        }

        /**
         * Clearing wipes both the global state key and every per-user key, because all of them
         * share this one file.
         */
        fun clearPatternSecurityData(context: Context){
            val editor = sp(context).edit()
            editor.clear()
            editor.apply()
        }

        /**
         * The state is written twice: under the global key and under username plus a resource
         * suffix. getPatternSecurity reads only the global key.
         */
        fun setPatternSecurity(context: Context,username : String, state : String){
            val editor = sp(context).edit()
            editor.putString(PATTERN_SECURITY_STATE,state)
            editor.putString(
                username + context.getString(R.string.pattern_security_authenticate_key),
                state)
            editor.apply()
        }

    }

    fun callPatternActivity(){
        val mKeyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The title comes from a resource and the description is empty; the result is delivered to
        // the activity's onActivityResult with code 101.
        val intent = mKeyguardManager.createConfirmDeviceCredentialIntent(
            activity.getString(R.string.pattern_security_system_ui_title), "")
        activity.startActivityForResult(intent,PATTERN_REQUEST_CODE)
    }

    interface PatternSecurityShowState{
         companion object{
           const val  INIT ="init"
           const val ENABLED  = "enabled"
        }

    }

    /**
     * Below API 21 this always returns false, so an API 19 device goes straight home even if it
     * has a lock.
     */
    fun hasPatternSecuritySupport():Boolean{
        if (Build.VERSION.SDK_INT < 21) {
            return false
        }

        // Next, check whether device has a pin, pattern, or password lock enabled.
        return isDeviceScreenLocked(activity)
    }

    fun showPatternUi(
        activity: AppCompatActivity, 
        email: String,
        isCalledFromSecurityCheck: Boolean, 
        setupCallFrom: String?
    ) {
        // For example, a stored ENABLED or a device without a lock skips setup; when called from a
        // security check, the method returns without navigating and the caller stays on screen.
        if (
            !hasPatternSecuritySupport()
            ||
            getPatternSecurity(activity) != PatternSecurityShowState.INIT
        ) {
            if (! isCalledFromSecurityCheck){
                val intent = HomeActivity.newIntent(activity)
                // Clearing the task drops the activities below, so Back cannot return to the
                // sign-in flow.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }

            return
        }

        val intent = PatternSecurityActivity.newIntent(
            activity, email, isCalledFromSecurityCheck, setupCallFrom
        )
        if (! isCalledFromSecurityCheck)
            // From a security check the setup screen stacks on the caller, so its RESULT_OK can
            // come back under request code 102.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivityForResult(intent, PATTER_ACTIVITY_REQUEST_CODE)
    }

    fun getPatternSecurity(context: Context) : String{
        // The fallback to an empty string only covers the nullable platform return type; when the
        // key is absent, the INIT default applies.
        return sp(context).getString(PATTERN_SECURITY_STATE,PatternSecurityShowState.INIT) ?: ""
    }


}
