/*
 * Assigns the userHolder field of an InboxPresenter. injectMembers takes one UserHolder from the
 * provider per call and passes it to the static injectUserHolder. InboxPresenter_Factory uses that
 * same setter right after constructing each presenter.
 */
package com.dalredex.patient.ui.chat;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InboxPresenter_MembersInjector implements MembersInjector<InboxPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public InboxPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<InboxPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new InboxPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(InboxPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(InboxPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
