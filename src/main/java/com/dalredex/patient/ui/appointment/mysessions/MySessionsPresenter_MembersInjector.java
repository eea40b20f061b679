/*
 * Sets the userHolder field of an already built MySessionsPresenter, using a value from a Dagger
 * provider.
 */
package com.dalredex.patient.ui.appointment.mysessions;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MySessionsPresenter_MembersInjector implements MembersInjector<MySessionsPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public MySessionsPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<MySessionsPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new MySessionsPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(MySessionsPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * The setter is static so that MySessionsPresenter_Factory can call it right after construction
   * without creating an injector. It writes the field as given, with no null check.
   */
  public static void injectUserHolder(MySessionsPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
