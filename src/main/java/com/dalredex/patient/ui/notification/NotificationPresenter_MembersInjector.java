/*
 * Sets the UserHolder field on a NotificationPresenter that already exists, taking a new value
 * from the provider on each injectMembers call.
 */
package com.dalredex.patient.ui.notification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationPresenter_MembersInjector implements
    MembersInjector<NotificationPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public NotificationPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<NotificationPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new NotificationPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(NotificationPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * NotificationPresenter_Factory.get() calls this same setter, so both creation paths assign the
   * field the same way.
   */
  public static void injectUserHolder(NotificationPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
