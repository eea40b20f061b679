/*
 * Shows the account deletion layout with the shared title hidden and a white status bar. It is
 * opened through newIntent.
 */
package com.dalredex.patient.ui.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.ui.base.BaseActivity

class AccountDeletionActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_account_deletion
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).gone()
        statusBarColor(Color.WHITE)
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }


    // ::::: COMPANION OBJECT ::::: //


    companion object {
        fun newIntent(context: Context): Intent {
            val i = Intent(context, AccountDeletionActivity::class.java)
            // Every intent built here carries KEY_BACK_ENABLE set to true.
            i.putExtra("KEY_BACK_ENABLE", true)
            return i
        }
    }
}
