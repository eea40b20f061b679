/*
 * Sets the userHolder field of an existing ReadCodePresenter from a stored provider. injectMembers
 * takes one value per call. ReadCodePresenter_Factory calls the static injectUserHolder after it
 * constructs a presenter, so both paths write the field through the same method.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReadCodePresenter_MembersInjector implements MembersInjector<ReadCodePresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public ReadCodePresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<ReadCodePresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new ReadCodePresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(ReadCodePresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(ReadCodePresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
