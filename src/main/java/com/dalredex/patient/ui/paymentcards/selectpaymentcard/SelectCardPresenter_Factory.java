/*
 * Builds a SelectCardPresenter for Dagger in two steps: get() constructs it with an AppEndPoint,
 * then sets its user holder field through SelectCardPresenter_MembersInjector.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectCardPresenter_Factory implements Factory<SelectCardPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SelectCardPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public SelectCardPresenter get() {
    // The user holder is not a constructor argument, so this factory writes it only after
    // newInstance returns. The constructor therefore cannot rely on that value.
    SelectCardPresenter instance = newInstance(apiProvider.get());
    SelectCardPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SelectCardPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new SelectCardPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Takes only the endpoint and does not set the user holder field; get() fills that field next.
   */
  public static SelectCardPresenter newInstance(AppEndPoint api) {
    return new SelectCardPresenter(api);
  }
}
