/*
 * Carries out app-wide navigation for the activity that owns it. Each navigate method checks
 * whether that activity is already the target screen and does nothing if so. Otherwise it launches
 * the target's intent and finishes the current activity, so moving between these top-level screens
 * replaces the current screen instead of stacking it.
 */
package com.dalredex.patient.ui.base

import android.content.Intent
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.chat.InboxActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import com.dalredex.patient.ui.records.RecordsActivity

/**
 * Base navigator to support all over app navigation.
 */
class BaseNavigator(val activity: BaseActivity) : Navigator {
    override fun navigateToHome() {
        // Skipping the launch keeps the open Home screen from being finished and reopened.
        if (activity is HomeActivity) {
            // NA
        } else {
            startNewActivity(HomeActivity.newIntent(activity))
        }
    }

    override fun navigateToInbox() {
        if (activity is InboxActivity) {
            // NA
        } else {
            startNewActivity(InboxActivity.newIntent(activity))
        }
    }

    override fun navigateToNotification() {
        if (activity is InAppNotificationActivity) {
            // NA
        } else {
            startNewActivity(InAppNotificationActivity.newIntent(activity))
        }
    }

    override fun navigateToProfile() {
        if (activity is RecordsActivity) {
            // NA
        } else {
            startNewActivity(RecordsActivity.newIntent(activity))
        }
    }

    override fun navigateToMyAppointment() {
        if (activity is MySessionsActivity) {
            // NA
        } else {
            startNewActivity(MySessionsActivity.newIntent(activity))
        }
    }

    /**
     * Because the caller is finished right after the launch, pressing back does not return to it.
     */
    private fun startNewActivity(intent: Intent) {
        activity.startActivity(intent)
        activity.finish()
    }
}
