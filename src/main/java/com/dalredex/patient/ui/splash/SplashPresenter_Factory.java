/*
 * Creates SplashPresenter instances by passing the AppEndPoint from its Provider to the
 * constructor through newInstance. It then sets the UserHolder field through
 * SplashPresenter_MembersInjector. Each get call asks both Providers once and returns the
 * presenter with both values filled in.
 */
package com.dalredex.patient.ui.splash;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashPresenter_Factory implements Factory<SplashPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SplashPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public SplashPresenter get() {
    // The constructor must run before the field can be written, so the endpoint is resolved before
    // the user holder.
    SplashPresenter instance = newInstance(apiProvider.get());
    SplashPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SplashPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SplashPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Constructor only; the caller is left to set userHolder afterwards.
   */
  public static SplashPresenter newInstance(AppEndPoint api) {
    return new SplashPresenter(api);
  }
}
