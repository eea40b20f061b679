/*
 * Builds ResetPasswordPresenter objects in two steps. The constructor receives the AppEndPoint,
 * and the UserHolder is then written into the presenter's field through the presenter's members
 * injector. create wraps the two providers in a factory, while newInstance performs only the
 * constructor step.
 */
package com.dalredex.patient.ui.auth.resetpassword;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResetPasswordPresenter_Factory implements Factory<ResetPasswordPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public ResetPasswordPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public ResetPasswordPresenter get() {
    // The holder is assigned after the constructor returns, so code inside the presenter's
    // constructor cannot use it yet.
    ResetPasswordPresenter instance = newInstance(apiProvider.get());
    ResetPasswordPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static ResetPasswordPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new ResetPasswordPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Leaves userHolder unassigned, so callers must inject it themselves.
   */
  public static ResetPasswordPresenter newInstance(AppEndPoint api) {
    return new ResetPasswordPresenter(api);
  }
}
