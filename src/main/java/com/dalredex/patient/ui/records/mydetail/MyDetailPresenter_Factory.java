/*
 * Creates MyDetailPresenter instances. get() hands an AppEndPoint from apiProvider to the
 * constructor, then sets userHolder through MyDetailPresenter_MembersInjector. Since the field is
 * set after construction, the constructor cannot read userHolder. Each get() call yields a new
 * presenter.
 */
package com.dalredex.patient.ui.records.mydetail;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyDetailPresenter_Factory implements Factory<MyDetailPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public MyDetailPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public MyDetailPresenter get() {
    MyDetailPresenter instance = newInstance(apiProvider.get());
    MyDetailPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static MyDetailPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new MyDetailPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Runs only the constructor; userHolder remains unset until injectUserHolder is called.
   */
  public static MyDetailPresenter newInstance(AppEndPoint api) {
    return new MyDetailPresenter(api);
  }
}
