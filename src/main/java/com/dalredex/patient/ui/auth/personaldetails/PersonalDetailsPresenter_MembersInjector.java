/*
 * Sets the userHolder field of an already built PersonalDetailsPresenter from a Dagger provider.
 */
package com.dalredex.patient.ui.auth.personaldetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonalDetailsPresenter_MembersInjector implements MembersInjector<PersonalDetailsPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public PersonalDetailsPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<PersonalDetailsPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new PersonalDetailsPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(PersonalDetailsPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Static, so that PersonalDetailsPresenter_Factory can reuse it after construction. It writes
   * the field directly, and a null value is stored as is.
   */
  public static void injectUserHolder(PersonalDetailsPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
