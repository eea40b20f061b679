/*
 * Sets the userHolder field of an EditProfilePresenter. injectMembers reads the provider once per
 * call and passes the value to the static injectUserHolder, which EditProfilePresenter_Factory
 * also calls after construction.
 */
package com.dalredex.patient.ui.records;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfilePresenter_MembersInjector implements MembersInjector<EditProfilePresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public EditProfilePresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<EditProfilePresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new EditProfilePresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(EditProfilePresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(EditProfilePresenter instance, UserHolder userHolder) {
    // Direct field write with no null check, so userHolder must stay visible to this package.
    instance.userHolder = userHolder;
  }
}
