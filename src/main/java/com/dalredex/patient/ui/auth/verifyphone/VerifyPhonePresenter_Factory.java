/*
 * Produces VerifyPhonePresenter objects, which ChangeNumberActivity and VerifyPhoneActivity both
 * take as their presenter type. get calls the constructor with the AppEndPoint, then writes the
 * UserHolder into the presenter's field through its members injector. create wraps the providers,
 * and newInstance does only the constructor call.
 */
package com.dalredex.patient.ui.auth.verifyphone;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerifyPhonePresenter_Factory implements Factory<VerifyPhonePresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public VerifyPhonePresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public VerifyPhonePresenter get() {
    // The holder is assigned after construction, so the constructor cannot read it.
    VerifyPhonePresenter instance = newInstance(apiProvider.get());
    VerifyPhonePresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static VerifyPhonePresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new VerifyPhonePresenter_Factory(apiProvider, userHolderProvider);
  }

  public static VerifyPhonePresenter newInstance(AppEndPoint api) {
    return new VerifyPhonePresenter(api);
  }
}
