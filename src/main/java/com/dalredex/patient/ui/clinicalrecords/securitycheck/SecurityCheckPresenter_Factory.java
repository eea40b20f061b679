/*
 * Builds SecurityCheckPresenter instances for Dagger. get() constructs one with an AppEndPoint
 * through newInstance, then sets its userHolder through SecurityCheckPresenter_MembersInjector
 * before handing it back. Because the holder is set only after construction, the constructor body
 * cannot use the injected userHolder.
 */
package com.dalredex.patient.ui.clinicalrecords.securitycheck;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityCheckPresenter_Factory implements Factory<SecurityCheckPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SecurityCheckPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public SecurityCheckPresenter get() {
    // Each get() asks both providers again and yields a new presenter.
    SecurityCheckPresenter instance = newInstance(apiProvider.get());
    SecurityCheckPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SecurityCheckPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SecurityCheckPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Builds the presenter from the API alone, so the caller must set userHolder afterwards.
   */
  public static SecurityCheckPresenter newInstance(AppEndPoint api) {
    return new SecurityCheckPresenter(api);
  }
}
