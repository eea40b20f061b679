/*
 * Sets the UserHolder field on an existing SigninPresenter. The value comes either from the stored
 * provider in injectMembers or from a holder passed straight to the static injectUserHolder, which
 * the presenter factory uses after construction.
 */
package com.dalredex.patient.ui.auth.signin;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SigninPresenter_MembersInjector implements MembersInjector<SigninPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SigninPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SigninPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new SigninPresenter_MembersInjector(userHolderProvider);
  }

  /**
   * Asks the provider on every call and overwrites any holder already set.
   */
  @Override
  public void injectMembers(SigninPresenter instance) {
    instance.userHolder = userHolderProvider.get();
  }

  public static void injectUserHolder(
      SigninPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
