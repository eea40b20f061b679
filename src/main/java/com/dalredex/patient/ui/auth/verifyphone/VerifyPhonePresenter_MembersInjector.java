/*
 * Sets the UserHolder field of an existing VerifyPhonePresenter. The value comes either from the
 * stored provider inside injectMembers or from a holder passed directly to the static
 * injectUserHolder, which the presenter factory calls right after the constructor.
 */
package com.dalredex.patient.ui.auth.verifyphone;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerifyPhonePresenter_MembersInjector implements MembersInjector<VerifyPhonePresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public VerifyPhonePresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<VerifyPhonePresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new VerifyPhonePresenter_MembersInjector(userHolderProvider);
  }

  /**
   * Each call asks the provider again and overwrites the field.
   */
  @Override
  public void injectMembers(VerifyPhonePresenter instance) {
    instance.userHolder = userHolderProvider.get();
  }

  public static void injectUserHolder(VerifyPhonePresenter instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
