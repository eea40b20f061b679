/*
 * Writes the userHolder field of a MedicalHistoryPresenter. injectMembers takes one value from the
 * stored provider per call and passes it to the static injectUserHolder.
 * MedicalHistoryPresenter_Factory also calls that method after construction, so both routes assign
 * the field in the same way. The assignment has no null check.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MedicalHistoryPresenter_MembersInjector implements MembersInjector<MedicalHistoryPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public MedicalHistoryPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<MedicalHistoryPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new MedicalHistoryPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(MedicalHistoryPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(MedicalHistoryPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
