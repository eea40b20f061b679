/*
 * Sets up process-wide state when the app starts: it keeps the single Application instance in a
 * companion object, builds the dependency graph from three modules, and starts the native loader,
 * Branch, Rollbar and OneSignal. The companion's getInstance, appContext and tokenHolder all read
 * the lateinit instance, so none of them may be used before onCreate assigns it. onCreate then
 * reads the stored user id, token and email through tokenHolder to tag Rollbar reports.
 */
package com.dalredex.patient

import android.app.Application
import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getPrefInstance
import com.dalredex.patient.injections.components.DaggerNetworkComponent
import com.dalredex.patient.injections.components.NetworkComponent
import com.dalredex.patient.injections.modules.DownloadProgressEventModule
import com.dalredex.patient.injections.modules.RetrofitModule
import com.dalredex.patient.injections.modules.UserHolderModule
import com.dalredex.patient.ui.notification.NotificationOpenHandler
import com.facebook.soloader.SoLoader
import com.onesignal.OneSignal
import com.rollbar.android.Rollbar
import io.branch.referral.Branch

class AppApplication : Application() {
    /**
     * Built once in onCreate; being lateinit, reading it before then throws.
     */
    lateinit var component: NetworkComponent

    companion object {
        //No memory leak since this will have static instance of application class
        lateinit var instance: AppApplication

        @JvmName("getApplicationInstance")
        fun getInstance() = instance

        //Use this method to get the TokenHolder Reference
        val tokenHolder: UserHolder get() {
            // Builds a new UserHolder on every read, each over the same preferences file.
            return UserHolder(instance.getPrefInstance("ALLDAYDR_BASICPREF"))
        }

        val appContext get() = instance
    }

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this, false);
        // Assigned before tokenHolder is read below, because tokenHolder reads the
        // preferences through this instance.
        instance = this
        component = DaggerNetworkComponent.builder()
                .retrofitModule(RetrofitModule())
                .downloadProgressEventModule(DownloadProgressEventModule())
                .userHolderModule(UserHolderModule())
                .build()

        Branch.getAutoInstance(this);
        val id = tokenHolder.userid
        val token = tokenHolder.token
        val email = tokenHolder.useremail
        // Person data is set in every case but one: an empty token, an id whose string form is
        // empty and a non-empty email. With an empty token and id and no email, it is still set,
        // with empty or null values.
        if (token.isNullOrEmpty() && id.toString().isEmpty()) {
            if (email.isNullOrEmpty()) {
                Rollbar.setPersonData(id.toString(), null, email)
            }
        } else {
            Rollbar.setPersonData(id.toString(), null, email)
        }

        Rollbar.setIncludeLogcat(true)
        Rollbar.setSendOnUncaughtException(true)
        // Opened notifications go to NotificationOpenHandler. Notifications that arrive while the
        // app is in front still show as system notifications, and the device stays subscribed when
        // notifications are disabled.
        OneSignal
                .startInit(this).setNotificationOpenedHandler(NotificationOpenHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .init();
    }
}
