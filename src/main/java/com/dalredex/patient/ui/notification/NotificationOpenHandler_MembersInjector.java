/*
 * Gives a NotificationOpenHandler its NotificationPresenter by assigning the handler's presenter
 * field from a provider whenever injectMembers is called.
 */
package com.dalredex.patient.ui.notification;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationOpenHandler_MembersInjector implements MembersInjector<NotificationOpenHandler> {
  private final Provider<NotificationPresenter> presenterProvider;

  public NotificationOpenHandler_MembersInjector(Provider<NotificationPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NotificationOpenHandler> create(
      Provider<NotificationPresenter> presenterProvider) {
    return new NotificationOpenHandler_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(NotificationOpenHandler instance) {
    // A new get() on each call, so injecting the same handler twice may replace its presenter with
    // a different object if the provider is unscoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(NotificationOpenHandler instance,
      NotificationPresenter presenter) {
    instance.presenter = presenter;
  }
}
