/*
 * Sets the userHolder field of a SecurityCheckPresenter. It can do this on an existing instance
 * through injectMembers, or directly through the static injectUserHolder, which
 * SecurityCheckPresenter_Factory uses after construction.
 */
package com.dalredex.patient.ui.clinicalrecords.securitycheck;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SecurityCheckPresenter_MembersInjector implements MembersInjector<SecurityCheckPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SecurityCheckPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SecurityCheckPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new SecurityCheckPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(SecurityCheckPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(SecurityCheckPresenter instance, UserHolder userHolder) {
    // Overwrites any earlier value and performs no null check.
    instance.userHolder = userHolder;
  }
}
