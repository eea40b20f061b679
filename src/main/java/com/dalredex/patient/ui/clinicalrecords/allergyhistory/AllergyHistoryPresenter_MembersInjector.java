/*
 * Assigns a UserHolder to an existing AllergyHistoryPresenter, taking a new value from the
 * provider on each injectMembers call. The factory calls the same static injectUserHolder after
 * construction.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllergyHistoryPresenter_MembersInjector implements MembersInjector<AllergyHistoryPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public AllergyHistoryPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AllergyHistoryPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new AllergyHistoryPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(AllergyHistoryPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(AllergyHistoryPresenter instance, UserHolder userHolder) {
    // Requires userHolder to be non-private in AllergyHistoryPresenter.
    instance.userHolder = userHolder;
  }
}
