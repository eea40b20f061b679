/*
 * Fills an IncomingCallActivity's inherited base user holder and its IncomingCallPresenter, in
 * that order, from the two providers given to the constructor or create. Each injectMembers call
 * reads both providers once. The static setters make the same assignments for callers that already
 * have the values.
 */
package com.dalredex.patient.ui.call.incomingcall;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingCallActivity_MembersInjector implements MembersInjector<IncomingCallActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;
  private final Provider<IncomingCallPresenter> presenterProvider;

  public IncomingCallActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<IncomingCallPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IncomingCallActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<IncomingCallPresenter> presenterProvider) {
    return new IncomingCallActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(IncomingCallActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // If presenterProvider is an IncomingCallPresenter_Factory, each call builds a new presenter
    // whose user holder is already set.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IncomingCallActivity instance,
      IncomingCallPresenter presenter) {
    instance.presenter = presenter;
  }
}
