/*
 * Builds NewSignUpPaymentPresenter objects by passing an AppEndPoint to the constructor. It then
 * has the presenter's members injector write the UserHolder field. Until that second step
 * finishes, the presenter has no user holder, including while its constructor runs.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewSignUpPaymentPresenter_Factory implements Factory<NewSignUpPaymentPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public NewSignUpPaymentPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public NewSignUpPaymentPresenter get() {
    // Construction comes first because field injection needs an existing object to write into.
    NewSignUpPaymentPresenter instance = newInstance(apiProvider.get());
    NewSignUpPaymentPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static NewSignUpPaymentPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new NewSignUpPaymentPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Only runs the constructor; a presenter obtained this way has no user holder until
   * injectUserHolder or injectMembers is applied.
   */
  public static NewSignUpPaymentPresenter newInstance(AppEndPoint api) {
    return new NewSignUpPaymentPresenter(api);
  }
}
