/*
 * Displays the activity_session_whom layout with the toolbar title hidden and reacts to no
 * connectivity changes. Callers open it through newIntent, which sets the back-enable extra.
 */
package com.dalredex.patient.ui.appointment.booksession

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.ui.base.BaseActivity

class SessionWhomActivity: BaseActivity(){

    override fun getLayoutResId(): Int {
        return R.layout.activity_session_whom
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    companion object {
        fun newIntent(context: Context): Intent{
            return Intent(context, SessionWhomActivity::class.java)
                    .putExtra("KEY_BACK_ENABLE", true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tvTitle can only be found after super.onCreate, because the layout is in place only from
        // then on.
        findViewById<TextView>(R.id.tvTitle).gone()
    }

}
