/*
 * Builds ChooseExemptionPresenter instances. get() constructs a presenter from an AppEndPoint
 * through newInstance, then assigns its UserHolder through
 * ChooseExemptionPresenter_MembersInjector before returning it.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseExemptionPresenter_Factory implements Factory<ChooseExemptionPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public ChooseExemptionPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public ChooseExemptionPresenter get() {
    ChooseExemptionPresenter instance = newInstance(apiProvider.get());
    // Field injection runs after construction, so userHolder is not yet set while the constructor
    // runs and is filled only here.
    ChooseExemptionPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static ChooseExemptionPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new ChooseExemptionPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Constructor call only, so the presenter it returns has no UserHolder until injectUserHolder is
   * applied to it.
   */
  public static ChooseExemptionPresenter newInstance(AppEndPoint api) {
    return new ChooseExemptionPresenter(api);
  }
}
