/*
 * Produces UserVerificationPresenter objects. It resolves the AppEndPoint, passes it to the
 * constructor through newInstance, then sets the UserHolder field through
 * UserVerificationPresenter_MembersInjector. Both Providers are queried once per get call, and
 * nothing is cached between calls in this class.
 */
package com.dalredex.patient.ui.userverification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserVerificationPresenter_Factory implements Factory<UserVerificationPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public UserVerificationPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public UserVerificationPresenter get() {
    // Construction comes before field injection, because the injector needs an object to write
    // into.
    UserVerificationPresenter instance = newInstance(apiProvider.get());
    UserVerificationPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static UserVerificationPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new UserVerificationPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Runs only the constructor, so the returned presenter's userHolder stays unset until
   * injectUserHolder is applied.
   */
  public static UserVerificationPresenter newInstance(AppEndPoint api) {
    return new UserVerificationPresenter(api);
  }
}
