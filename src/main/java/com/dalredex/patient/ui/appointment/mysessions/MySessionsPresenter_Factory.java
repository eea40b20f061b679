/*
 * Builds MySessionsPresenter objects for Dagger in two stages. The AppEndPoint goes through the
 * constructor, and the UserHolder is set afterwards through the field setter in
 * MySessionsPresenter_MembersInjector.
 */
package com.dalredex.patient.ui.appointment.mysessions;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MySessionsPresenter_Factory implements Factory<MySessionsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public MySessionsPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public MySessionsPresenter get() {
    // userHolder is only injected on the next line, so it has not been set yet while the
    // constructor runs.
    MySessionsPresenter instance = newInstance(apiProvider.get());
    MySessionsPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static MySessionsPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new MySessionsPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * This is a plain constructor call that leaves userHolder unset; get fills it in afterwards.
   */
  public static MySessionsPresenter newInstance(AppEndPoint api) {
    return new MySessionsPresenter(api);
  }
}
