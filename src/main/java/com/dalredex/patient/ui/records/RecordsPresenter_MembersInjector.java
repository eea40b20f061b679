/*
 * Sets the userHolder field of a RecordsPresenter. injectMembers reads the provider once per call
 * and delegates to the static injectUserHolder, which RecordsPresenter_Factory also calls after
 * construction.
 */
package com.dalredex.patient.ui.records;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordsPresenter_MembersInjector implements MembersInjector<RecordsPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public RecordsPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<RecordsPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new RecordsPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(RecordsPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(RecordsPresenter instance, UserHolder userHolder) {
    // Direct field write with no null check, so userHolder cannot be private.
    instance.userHolder = userHolder;
  }
}
