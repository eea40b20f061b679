/*
 * Writes the userHolder field of an EditMyBioPresenter that already exists, taking one value from
 * the provider on each injectMembers call. EditMyBioPresenter_Factory calls the static
 * injectUserHolder right after construction. So the field is set the same way whether the factory
 * built the presenter or it was passed in.
 */
package com.dalredex.patient.ui.records.mybio;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditMyBioPresenter_MembersInjector implements MembersInjector<EditMyBioPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public EditMyBioPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<EditMyBioPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new EditMyBioPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(EditMyBioPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(EditMyBioPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
