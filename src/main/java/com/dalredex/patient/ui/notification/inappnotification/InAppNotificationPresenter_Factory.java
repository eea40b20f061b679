/*
 * Builds InAppNotificationPresenter instances. get() constructs one from an AppEndPoint through
 * newInstance, then sets its UserHolder through InAppNotificationPresenter_MembersInjector before
 * returning it.
 */
package com.dalredex.patient.ui.notification.inappnotification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppNotificationPresenter_Factory implements Factory<InAppNotificationPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public InAppNotificationPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public InAppNotificationPresenter get() {
    InAppNotificationPresenter instance = newInstance(apiProvider.get());
    // Runs after the constructor, so userHolder is not yet set while the constructor runs; only
    // the presenter returned by get() has both dependencies.
    InAppNotificationPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static InAppNotificationPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new InAppNotificationPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Constructor call only, so the presenter it returns has no UserHolder until injectUserHolder is
   * applied to it.
   */
  public static InAppNotificationPresenter newInstance(AppEndPoint api) {
    return new InAppNotificationPresenter(api);
  }
}
