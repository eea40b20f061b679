/*
 * Provides one UserHolder for the component, backed by the preference instance that
 * getPrefInstance returns for "ALLDAYDR_BASICPREF". AppApplication.instance must be set before the
 * first UserHolder is requested.
 */
package com.dalredex.patient.injections.modules

import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getPrefInstance

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class UserHolderModule {


    @Singleton
    @Provides
    fun provideTokenHolder(): UserHolder {
        return  UserHolder(AppApplication.instance.getPrefInstance("ALLDAYDR_BASICPREF"))
    }

}
