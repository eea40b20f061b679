/*
 * Sets the UserHolder field on an existing UserVerificationPresenter, pulling one value from the
 * Provider on each injectMembers call.
 */
package com.dalredex.patient.ui.userverification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserVerificationPresenter_MembersInjector implements MembersInjector<UserVerificationPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public UserVerificationPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<UserVerificationPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new UserVerificationPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(UserVerificationPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * UserVerificationPresenter_Factory.get also calls this method. It is a plain assignment with no
   * null check, so any value from the Provider, null included, is stored directly.
   */
  public static void injectUserHolder(UserVerificationPresenter instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
