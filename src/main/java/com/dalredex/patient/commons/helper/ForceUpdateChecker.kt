package com.dalredex.patient.commons.helper

import com.dalredex.patient.BuildConfig
import com.dalredex.patient.commons.extensions.getVersionFromString
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Compares this app's version with the store version in remote config
 * (BuildConfig.KEY_CURRENT_FORCE_UPDATE_VERSION). A newer store version reports the store address
 * (KEY_FORCE_UPDATE_URL) and whether the update is forced (KEY_IS_FORCE_UPDATE_REQUIRED);
 * otherwise the app counts as up to date.
 */
class ForceUpdateChecker(
    private val remoteConfig: FirebaseRemoteConfig,
    private val onUpdateNeededListener: OnUpdateNeededListener?
) {

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String, isForceUpdate: Boolean)
        fun onApplicationUpdated()
    }

    fun check() {
        val storeVersion = remoteConfig.getString(BuildConfig.KEY_CURRENT_FORCE_UPDATE_VERSION)
        if (storeVersion.isNotEmpty() &&
            storeVersion.getVersionFromString() > BuildConfig.VERSION_NAME.getVersionFromString()
        ) {
            onUpdateNeededListener?.onUpdateNeeded(
                remoteConfig.getString(BuildConfig.KEY_FORCE_UPDATE_URL),
                remoteConfig.getBoolean(BuildConfig.KEY_IS_FORCE_UPDATE_REQUIRED)
            )
        } else {
            onUpdateNeededListener?.onApplicationUpdated()
        }
    }

    class Builder {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null

        fun onUpdateNeeded(listener: OnUpdateNeededListener): Builder {
            onUpdateNeededListener = listener
            return this
        }

        fun build(): ForceUpdateChecker =
            ForceUpdateChecker(FirebaseRemoteConfig.getInstance(), onUpdateNeededListener)
    }

    companion object {
        fun with(): Builder = Builder()
    }
}
