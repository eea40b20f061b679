package com.dalredex.patient.ui.notification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds NotificationPresenter instances. get() constructs a presenter from an AppEndPoint through
 * newInstance, then sets its UserHolder through NotificationPresenter_MembersInjector before
 * returning it.
 */
public final class NotificationPresenter_Factory implements Factory<NotificationPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public NotificationPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public NotificationPresenter get() {
    NotificationPresenter instance = newInstance(apiProvider.get());
    // Field injection follows construction, so userHolder is not yet set while the
    // NotificationPresenter constructor runs.
    NotificationPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static NotificationPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new NotificationPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Constructor call only, so the presenter it returns has no UserHolder until injectUserHolder is
   * applied to it.
   */
  public static NotificationPresenter newInstance(AppEndPoint api) {
    return new NotificationPresenter(api);
  }
}
