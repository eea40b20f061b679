/*
 * Builds HelpPresenter instances for Dagger. get() passes an AppEndPoint from apiProvider to the
 * constructor, then sets userHolder through HelpPresenter_MembersInjector. Because the field is
 * set only after the constructor returns, the constructor cannot see userHolder. Each get() call
 * returns a new presenter.
 */
package com.dalredex.patient.ui.records.help;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpPresenter_Factory implements Factory<HelpPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public HelpPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public HelpPresenter get() {
    HelpPresenter instance = newInstance(apiProvider.get());
    HelpPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static HelpPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new HelpPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Only runs the constructor; a caller using this directly must set userHolder itself.
   */
  public static HelpPresenter newInstance(AppEndPoint api) {
    return new HelpPresenter(api);
  }
}
