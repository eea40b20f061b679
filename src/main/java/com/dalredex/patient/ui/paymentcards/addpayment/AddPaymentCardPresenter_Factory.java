/*
 * Builds AddPaymentCardPresenter objects in two steps. The AppEndPoint goes through the
 * constructor, and the UserHolder is then written into the new object by the presenter's members
 * injector. Code that runs inside the constructor therefore sees no user holder yet.
 */
package com.dalredex.patient.ui.paymentcards.addpayment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddPaymentCardPresenter_Factory implements Factory<AddPaymentCardPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AddPaymentCardPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public AddPaymentCardPresenter get() {
    // newInstance only runs the constructor, so userHolder is still unset at this point and is
    // filled on the next line before the presenter is returned.
    AddPaymentCardPresenter instance = newInstance(apiProvider.get());
    AddPaymentCardPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static AddPaymentCardPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new AddPaymentCardPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Skips field injection, so a presenter made here lacks its user holder unless the caller sets
   * it afterwards.
   */
  public static AddPaymentCardPresenter newInstance(AppEndPoint api) {
    return new AddPaymentCardPresenter(api);
  }
}
