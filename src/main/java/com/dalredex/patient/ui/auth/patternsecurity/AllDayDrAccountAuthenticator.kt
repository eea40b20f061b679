/*
 * Connects this app's account type to the Android AccountManager framework. Only editProperties
 * produces a result: a bundle holding an intent for SigninActivity, which AccountManager can
 * launch so the user signs in. Every other operation returns null without touching the response,
 * so adding accounts, confirming credentials, issuing tokens, token labels and feature checks all
 * go unhandled here.
 */
package com.dalredex.patient.ui.auth.patternsecurity

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalredex.patient.ui.auth.signin.SigninActivity

/**
 * The context is kept so editProperties can build an explicit intent to the sign-in screen.
 */
class AllDayDrAccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(
    context
) {
    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? {

       val bundle = Bundle()
        // The requested account type travels as the "account_type" extra, so the sign-in screen
        // can read which type was asked for.
        val intent = Intent(context, SigninActivity::class.java)
        intent.putExtra("account_type", accountType)
        // Passing the response along lets the launched screen report its outcome back to whoever
        // called AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        // Under KEY_INTENT, AccountManager treats the bundle as an activity to start, not as a
        // finished result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent)
        return bundle
    }

    override fun confirmCredentials(
        accountAuthenticatorResponse: AccountAuthenticatorResponse,
        account: Account,
        bundle: Bundle
    ): Bundle? {

        return null
    }

    override fun addAccount(
        response: AccountAuthenticatorResponse, accountType: String, authTokenType: String, requiredFeatures: Array<String>,
        options: Bundle
    ): Bundle? {
        return null
    }

    override fun getAuthToken(
        accountAuthenticatorResponse: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        bundle: Bundle
    ): Bundle? {

        return null
    }


    override fun updateCredentials(
        accountAuthenticatorResponse: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        bundle: Bundle
    ): Bundle? {

        return null
    }


    override fun getAuthTokenLabel(authTokenType: String): String? {

        return null
    }


    override fun hasFeatures(
        accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account,
        features: Array<String>
    ): Bundle? {

        return null
    }

}
