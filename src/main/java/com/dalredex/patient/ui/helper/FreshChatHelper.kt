/*
 * Sets up the Freshchat support chat SDK. initFreshChat configures it from app string resources,
 * registers the Firebase push token and sets notification behaviour. initFreshChatUser attaches
 * the signed-in user's details and identity, and resetFreshChatUser clears them. Each call gets
 * the SDK instance with Freshchat.getInstance on the given context.
 */
package com.dalredex.patient.ui.helper

import android.content.Context
import androidx.core.app.NotificationCompat
import com.dalredex.patient.R
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.splash.SplashActivity
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.FreshchatNotificationConfig
import com.google.firebase.iid.FirebaseInstanceId

class FreshChatHelper {
    companion object {
        /**
         * Initialize freshChat
         */
        fun initFreshChat(applicationContext: Context) {
            val freshchatConfig = FreshchatConfig(
                applicationContext.getString(R.string.FRESH_CHAT_APP_ID),
                applicationContext.getString(R.string.FRESH_CHAT_APP_KEY)
            )

            freshchatConfig.isCameraCaptureEnabled = true
            freshchatConfig.isGallerySelectionEnabled = true

            Freshchat.getInstance(applicationContext).init(freshchatConfig)

            val instanceId = FirebaseInstanceId.getInstance()
            // The token can be null when Firebase hasn't issued one yet. Push registration is then
            // skipped in this call.
            val refreshedToken: String? = instanceId.token
            if (refreshedToken != null) {
                Freshchat.getInstance(applicationContext).setPushRegistrationToken(refreshedToken)
            }

            val notificationConfig = FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(R.drawable.ic_round_launcher)
                .launchActivityOnFinish(SplashActivity::class.java.name)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

            Freshchat.getInstance(applicationContext).notificationConfig = notificationConfig
        }

        /**
         * Initialize freshChat User
         */
        fun initFreshChatUser(applicationContext: Context, user: User) {
            val freshchatUser = Freshchat.getInstance(applicationContext).user
            freshchatUser.firstName = user.firstName
            freshchatUser.lastName = user.lastName
            freshchatUser.email = user.email
            // The phone number is set together with its separate country code.
            freshchatUser.setPhone(user.countryCode, user.phone)

            val freshchat = Freshchat.getInstance(applicationContext)
            freshchat.user = freshchatUser

            // The phone number serves as the external id, passed along with the profile's
            // restoreId.
            Freshchat.getInstance(applicationContext).identifyUser(user.phone, user.profile.restoreId)
        }

        /**
         * Reset freshChat User
         */
        fun resetFreshChatUser(applicationContext: Context) {
            Freshchat.resetUser(applicationContext)
        }
    }
}
