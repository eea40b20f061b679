/*
 * Sets the userHolder field of a RepeatMedicationPresenter. It can do this on an existing instance
 * through injectMembers, or directly through the static injectUserHolder, which
 * RepeatMedicationPresenter_Factory calls right after construction.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RepeatMedicationPresenter_MembersInjector implements MembersInjector<RepeatMedicationPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public RepeatMedicationPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<RepeatMedicationPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new RepeatMedicationPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(RepeatMedicationPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Plain field assignment with no null check, so calling it again replaces the previous holder.
   */
  public static void injectUserHolder(RepeatMedicationPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
