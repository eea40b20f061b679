/*
 * Sets the UserHolder field on a MembershipPresenter that already exists, taking a fresh value
 * from the provider each time injectMembers runs.
 */
package com.dalredex.patient.ui.membershipcode;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MembershipPresenter_MembersInjector implements
    MembersInjector<MembershipPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public MembershipPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<MembershipPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new MembershipPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(MembershipPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * MembershipPresenter_Factory.get() uses this same static setter, so both creation paths assign
   * the field in the same way.
   */
  public static void injectUserHolder(MembershipPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
