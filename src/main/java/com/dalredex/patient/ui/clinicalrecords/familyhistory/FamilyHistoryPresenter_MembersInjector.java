/*
 * Sets userHolder on a FamilyHistoryPresenter that has already been built, with a fresh provider
 * value for each injectMembers call. The factory reuses the static injectUserHolder, so both
 * injection routes write the field the same way.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FamilyHistoryPresenter_MembersInjector implements MembersInjector<FamilyHistoryPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public FamilyHistoryPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<FamilyHistoryPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new FamilyHistoryPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(FamilyHistoryPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(FamilyHistoryPresenter instance, UserHolder userHolder) {
    // Cannot compile if userHolder is private in FamilyHistoryPresenter.
    instance.userHolder = userHolder;
  }
}
