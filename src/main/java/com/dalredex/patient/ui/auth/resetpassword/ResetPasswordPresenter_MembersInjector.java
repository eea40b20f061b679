/*
 * Assigns the UserHolder field of an existing ResetPasswordPresenter. injectMembers pulls a holder
 * from the stored provider on each call. The static injectUserHolder takes the holder directly,
 * and the presenter factory calls it right after construction.
 */
package com.dalredex.patient.ui.auth.resetpassword;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordPresenter_MembersInjector implements MembersInjector<ResetPasswordPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public ResetPasswordPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<ResetPasswordPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new ResetPasswordPresenter_MembersInjector(userHolderProvider);
  }

  /**
   * Both paths write the same field, so a second injection replaces the first holder.
   */
  @Override
  public void injectMembers(ResetPasswordPresenter instance) {
    instance.userHolder = userHolderProvider.get();
  }

  public static void injectUserHolder(
      ResetPasswordPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
