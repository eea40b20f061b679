/*
 * Creates a DownloadPreviewPresenter by passing an AppEndPoint from the provider straight to its
 * constructor; unlike the download presenter factory, nothing is injected after construction.
 */
package com.dalredex.patient.ui.downloads.downloadpreview;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadPreviewPresenter_Factory implements Factory<DownloadPreviewPresenter> {
  private final Provider<AppEndPoint> withoutLogoutAPIProvider;

  public DownloadPreviewPresenter_Factory(Provider<AppEndPoint> withoutLogoutAPIProvider) {
    this.withoutLogoutAPIProvider = withoutLogoutAPIProvider;
  }

  @Override
  public DownloadPreviewPresenter get() {
    // One provider lookup per get call; whether repeated calls share an endpoint depends on the
    // provider, not this factory.
    return newInstance(withoutLogoutAPIProvider.get());
  }

  public static DownloadPreviewPresenter_Factory create(
      Provider<AppEndPoint> withoutLogoutAPIProvider) {
    return new DownloadPreviewPresenter_Factory(withoutLogoutAPIProvider);
  }

  /**
   * Proxies the {@link DownloadPreviewPresenter}
   * constructor.
   */
  public static DownloadPreviewPresenter newInstance(AppEndPoint withoutLogoutAPI) {
    return new DownloadPreviewPresenter(withoutLogoutAPI);
  }
}
