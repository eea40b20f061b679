/*
 * Fills three fields of an existing SplashActivity: its FirebaseRemoteConfig, its UserHolder and
 * its SplashPresenter, drawn from the Providers given to create or to the constructor.
 * injectMembers asks each Provider once and passes the value to a matching static setter. Unlike
 * the other activity injectors alongside it, it writes the user holder into the activity's own
 * userHolder field rather than going through BaseActivity_MembersInjector.
 */
package com.dalredex.patient.ui.splash;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider;

  private final Provider<UserHolder> userHolderProvider;

  private final Provider<SplashPresenter> presenterProvider;

  public SplashActivity_MembersInjector(Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider,
      Provider<UserHolder> userHolderProvider, Provider<SplashPresenter> presenterProvider) {
    this.firebaseRemoteConfigProvider = firebaseRemoteConfigProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider,
      Provider<UserHolder> userHolderProvider, Provider<SplashPresenter> presenterProvider) {
    return new SplashActivity_MembersInjector(firebaseRemoteConfigProvider, userHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The providers run in this fixed order (remote config, then user holder, then presenter), and
    // all three fields are set before injectMembers returns.
    injectFirebaseRemoteConfig(instance, firebaseRemoteConfigProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Each static setter is a plain field write, with no null check, that callers can use on its
   * own. This is why the target fields on SplashActivity cannot be private.
   */
  public static void injectFirebaseRemoteConfig(SplashActivity instance,
      FirebaseRemoteConfig firebaseRemoteConfig) {
    instance.firebaseRemoteConfig = firebaseRemoteConfig;
  }

  public static void injectUserHolder(SplashActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  public static void injectPresenter(SplashActivity instance, SplashPresenter presenter) {
    instance.presenter = presenter;
  }
}
