/*
 * Exposes the default Firebase Remote Config instance to the graph, held once per component by
 * @Singleton.
 */
package com.dalredex.patient.injections.modules

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class FirebaseRemoteConfigModule {

    @Singleton
    @Provides
    fun provideFirebaseRemoteConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }

}
