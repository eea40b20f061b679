/*
 * Hands out the FirebaseRemoteConfig instance produced by FirebaseRemoteConfigModule, with get()
 * and the static create and provide entry points all funnelling into one null-checked call.
 */
package com.dalredex.patient.injections.modules;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseRemoteConfigModule_ProvideFirebaseRemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  private final FirebaseRemoteConfigModule module;

  public FirebaseRemoteConfigModule_ProvideFirebaseRemoteConfigFactory(FirebaseRemoteConfigModule module) {
    this.module = module;
  }

  @Override
  public FirebaseRemoteConfig get() {
    return provideFirebaseRemoteConfig(module);
  }

  public static FirebaseRemoteConfigModule_ProvideFirebaseRemoteConfigFactory create(
      FirebaseRemoteConfigModule module) {
    return new FirebaseRemoteConfigModule_ProvideFirebaseRemoteConfigFactory(module);
  }

  public static FirebaseRemoteConfig provideFirebaseRemoteConfig(FirebaseRemoteConfigModule module) {
    // checkNotNull throws NullPointerException with this message when the module returns null, so
    // a misbehaving module fails here at injection time rather than later at first use.
    return Preconditions.checkNotNull(module.provideFirebaseRemoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
