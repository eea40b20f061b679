/*
 * Sets the userHolder field of a ProfileDetailPresenter, reading the provider once per
 * injectMembers call. The static injectUserHolder is shared with ProfileDetailPresenter_Factory,
 * which calls it right after construction.
 */
package com.dalredex.patient.ui.profile;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileDetailPresenter_MembersInjector implements MembersInjector<ProfileDetailPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public ProfileDetailPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<ProfileDetailPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new ProfileDetailPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(ProfileDetailPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(ProfileDetailPresenter instance, UserHolder userHolder) {
    // Plain field write with no null check, so the field must stay reachable from this package.
    instance.userHolder = userHolder;
  }
}
