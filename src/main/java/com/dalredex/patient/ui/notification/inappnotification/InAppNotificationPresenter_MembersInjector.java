/*
 * Sets the UserHolder field on an InAppNotificationPresenter that already exists, taking a new
 * value from the provider each time injectMembers runs.
 */
package com.dalredex.patient.ui.notification.inappnotification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InAppNotificationPresenter_MembersInjector implements MembersInjector<InAppNotificationPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public InAppNotificationPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<InAppNotificationPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new InAppNotificationPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(InAppNotificationPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * InAppNotificationPresenter_Factory.get() uses this same setter, so presenters built by the
   * factory and presenters injected afterwards get their holder the same way.
   */
  public static void injectUserHolder(InAppNotificationPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
