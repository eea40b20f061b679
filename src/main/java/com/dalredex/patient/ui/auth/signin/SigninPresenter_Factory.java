/*
 * Produces SigninPresenter objects by calling the constructor with the AppEndPoint, then writing
 * the UserHolder into the presenter's field through its members injector. create wraps the
 * providers, and newInstance does only the constructor call.
 */
package com.dalredex.patient.ui.auth.signin;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SigninPresenter_Factory implements Factory<SigninPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SigninPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public SigninPresenter get() {
    // userHolder is set only after construction, so the constructor cannot rely on it.
    SigninPresenter instance = newInstance(apiProvider.get());
    SigninPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SigninPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new SigninPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Returns a presenter without its holder.
   */
  public static SigninPresenter newInstance(AppEndPoint api) {
    return new SigninPresenter(api);
  }
}
