/*
 * Bound service whose binder is a freshly built account authenticator, created with this service
 * as its context.
 */
package com.dalredex.patient.ui.auth.patternsecurity

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AllDayDrAuthenticationService : Service() {
    override fun onBind(intent: Intent): IBinder {

        val authenticator = AllDayDrAccountAuthenticator(
            this
        )

        return authenticator.getIBinder()
    }
}
