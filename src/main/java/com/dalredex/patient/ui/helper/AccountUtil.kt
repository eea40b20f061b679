/*
 * Stores app login credentials and a per-user setup flag in Android's AccountManager. Each account
 * has the app_name string as its type and the username or email as its name. The password is set
 * when the account is added, and it can be read or replaced later. setUserData records whether a
 * fingerprint or pattern has been set up for an email. needShowPatternOrSetup and
 * getEmailWhichHasPattern scan that flag over all accounts of this type.
 */
package com.dalredex.patient.ui.helper

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.os.Build
import com.dalredex.patient.R
import timber.log.Timber

object AccountUtil {
    private const val FINGER_PRINT_PATTERN_SETUPED = "is_finger_print_pattern_setuped"

    fun addAccount(context: Context, username: String, password: String) {
        val accManager = AccountManager.get(context)
        // The account is created with no user data, so its flag reads as false until setUserData
        // is called.
        accManager.addAccountExplicitly(account(context, username), password, null)
    }

    private fun getUserData(context: Context, email: String): Boolean {
        val accManager = AccountManager.get(context)
        var isFingerPrintPatternSetuped: String = "false"
        // Any exception thrown by the lookup leaves the default "false". parseBoolean returns true
        // only for "true", ignoring case.
        try {
            isFingerPrintPatternSetuped = accManager.getUserData(
                account(context, email),
                FINGER_PRINT_PATTERN_SETUPED
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Timber.d("Email value $email status $isFingerPrintPatternSetuped")
        return java.lang.Boolean.parseBoolean(isFingerPrintPatternSetuped)
    }

    fun setUserData(context: Context, email: String, isSetuped: Boolean) {
        val accManager = AccountManager.get(context)
        accManager.setUserData(
            account(context, email),
            FINGER_PRINT_PATTERN_SETUPED,
            isSetuped.toString()
        )
    }

    fun setPassword(context: Context, username: String, newPassword: String) {
        val accManager = AccountManager.get(context)
        accManager.setPassword(account(context, username), newPassword)
    }

    fun getPassword(context: Context, username: String): String {
        val accManager = AccountManager.get(context)
        return accManager.getPassword(account(context, username))
    }

    /**
     * Builds a new Account value on each call. AccountManager matches accounts by name and type,
     * so the same username reaches the same stored account.
     */
    private fun account(context: Context, username: String): Account {
        return Account(username, context.getString(R.string.app_name))
    }

    /**
     * Returns SETUP_PATTERN when no account has the flag set, including when there are no accounts
     * at all. Returns SHOW_PATTERN when this email's account is flagged, and HIDE_PATTERN
     * otherwise. For example, if account a is flagged and b is not, email "a" gives SHOW and email
     * "b" gives HIDE.
     */
    fun needShowPatternOrSetup(context: Context, email: String): String {
        val accManager = AccountManager.get(context)
        val accounts = accManager.getAccountsByType(context.getString(R.string.app_name))
        return when {
            checkAccountSize(context, accounts) -> AccountPatternCondition.SETUP_PATTERN
            checkAccountPassForCurrent(context, email, accounts) -> AccountPatternCondition.SHOW_PATTERN
            else -> AccountPatternCondition.HIDE_PATTERN
        }
    }

    private fun checkAccountSize(context: Context, accounts: Array<Account>): Boolean {
        return accounts.none { account ->
            getUserData(context, account.name)
        }
    }

    private fun checkAccountPassForCurrent(
        context: Context,
        email: String,
        accounts: Array<Account>
    ): Boolean {
        // Returns true only when exactly one of the flagged accounts has this name.
        return accounts.filter { account ->
            getUserData(context, account.name)
        }.filter { account ->
            email == account.name
        }.size == 1
    }

    fun getEmailWhichHasPattern(context: Context): String {
        var email = ""
        val accManager = AccountManager.get(context)

        val accounts = accManager.getAccountsByType(context.getString(R.string.app_name))

        if (accounts.isNotEmpty()) {
            // If several accounts are flagged, the last one in the returned array wins. If none
            // are flagged, the result stays empty.
            accounts.filter { account ->
                getUserData(context, account.name)
            }.forEach { account ->
                email = account.name
            }

        } else {
            Timber.d("account is null")
        }
        return email
    }

    fun removeUserCredentialsFromAccounts(activity: Activity, email: String) {
        val accManager = AccountManager.get(activity)
        // Below API 22, the older three-argument removeAccount is used. Both forms get null
        // callbacks, so the outcome isn't observed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            accManager.removeAccount(account(activity, email), null, null)
        } else {
            accManager.removeAccount(account(activity, email), activity, null, null)
        }
    }

    interface AccountPatternCondition {
        companion object {
            const val HIDE_PATTERN = "hide_pattern"
            const val SHOW_PATTERN = "show_pattern"
            const val SETUP_PATTERN = "setup_pattern"
        }
    }
}
