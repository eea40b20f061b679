/*
 * Builds a DownloadPresenter in two steps: the AppEndPoint goes through the constructor, then the
 * UserHolder is set on the new object through DownloadPresenter_MembersInjector. Each get call
 * asks both providers again, so whether instances are shared depends on those providers and not on
 * this factory.
 */
package com.dalredex.patient.ui.downloads;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadPresenter_Factory implements Factory<DownloadPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public DownloadPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public DownloadPresenter get() {
    // The constructor runs before the user holder is written, so the injected UserHolder is not
    // yet available inside the constructor and only appears once get returns.
    DownloadPresenter instance = newInstance(apiProvider.get());
    DownloadPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static DownloadPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new DownloadPresenter_Factory(apiProvider, userHolderProvider);
  }

  /** Proxies the {@link DownloadPresenter} constructor. */
  public static DownloadPresenter newInstance(AppEndPoint api) {
    return new DownloadPresenter(api);
  }
}
