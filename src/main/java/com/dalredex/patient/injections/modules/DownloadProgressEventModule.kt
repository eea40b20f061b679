/*
 * Provides one SimpleEventBus that every injection target of the component shares.
 */
package com.dalredex.patient.injections.modules

import com.dalredex.patient.shareddata.eventbus.SimpleEventBus

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class DownloadProgressEventModule {


    @Singleton
    @Provides
    fun provideTokenHolder(): SimpleEventBus {
        return SimpleEventBus()
    }

}
