/*
 * Assigns the userHolder field of an IncomingCallPresenter. injectMembers reads the provider once
 * per call and delegates to the static injectUserHolder. IncomingCallPresenter_Factory also calls
 * that method right after building each presenter, so both routes end in the same single
 * assignment.
 */
package com.dalredex.patient.ui.call.incomingcall;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingCallPresenter_MembersInjector implements MembersInjector<IncomingCallPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public IncomingCallPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<IncomingCallPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new IncomingCallPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(IncomingCallPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(IncomingCallPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
