/*
 * Sets the userHolder field of an AcuteMedicationIssuedPresenter that already exists. Each
 * injectMembers call draws a fresh value from the provider. The presenter factory calls the static
 * injectUserHolder right after construction, so both paths set the field the same way.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AcuteMedicationIssuedPresenter_MembersInjector implements MembersInjector<AcuteMedicationIssuedPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public AcuteMedicationIssuedPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AcuteMedicationIssuedPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new AcuteMedicationIssuedPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(AcuteMedicationIssuedPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(
      AcuteMedicationIssuedPresenter instance, UserHolder userHolder) {
    // Direct assignment, so userHolder must be visible within this package.
    instance.userHolder = userHolder;
  }
}
