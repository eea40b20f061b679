/*
 * Sets the userHolder field of a TestInvestigationPresenter. It can do this on an existing
 * instance through injectMembers, or directly through the static injectUserHolder, which
 * TestInvestigationPresenter_Factory calls after construction.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TestInvestigationPresenter_MembersInjector implements MembersInjector<TestInvestigationPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public TestInvestigationPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<TestInvestigationPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new TestInvestigationPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(TestInvestigationPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(TestInvestigationPresenter instance, UserHolder userHolder) {
    // Plain assignment with no null check, so a repeat call replaces the earlier holder.
    instance.userHolder = userHolder;
  }
}
