/*
 * Builds TestInvestigationPresenter instances for Dagger. get() constructs one with an AppEndPoint
 * through newInstance, then sets its userHolder through TestInvestigationPresenter_MembersInjector
 * before returning it. The holder arrives only after the constructor has finished, so constructor
 * code must not depend on userHolder.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TestInvestigationPresenter_Factory implements Factory<TestInvestigationPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public TestInvestigationPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public TestInvestigationPresenter get() {
    // Each get() asks both providers again and produces a new presenter.
    TestInvestigationPresenter instance = newInstance(apiProvider.get());
    TestInvestigationPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static TestInvestigationPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new TestInvestigationPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Builds the presenter from the API only and leaves userHolder unset for the caller to fill.
   */
  public static TestInvestigationPresenter newInstance(AppEndPoint api) {
    return new TestInvestigationPresenter(api);
  }
}
