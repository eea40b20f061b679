/*
 * Assigns the UserHolder field of an existing SignUpPresenter. injectMembers pulls the holder from
 * the stored provider. The static injectUserHolder takes it directly, and the presenter factory
 * uses it once the constructor has run.
 */
package com.dalredex.patient.ui.auth.signup;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpPresenter_MembersInjector implements MembersInjector<SignUpPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SignUpPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SignUpPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new SignUpPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(SignUpPresenter instance) {
    instance.userHolder = userHolderProvider.get();
  }

  /**
   * Overwrites any holder set earlier.
   */
  public static void injectUserHolder(
      SignUpPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
