/*
 * Fills an InboxActivity's inherited base user holder, its own mUserHolder and its InboxPresenter,
 * in that order, from the three providers given at construction. The base field is set through
 * BaseActivity_MembersInjector, the same path used by the other activity injectors in these
 * packages.
 */
package com.dalredex.patient.ui.chat;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InboxActivity_MembersInjector implements MembersInjector<InboxActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;
  /**
   * Both user holder providers have the same type, so the order of the first two arguments to the
   * constructor and to create decides which value lands in baseUserHolder and which in
   * mUserHolder.
   */
  private final Provider<UserHolder> mUserHolderProvider;
  private final Provider<InboxPresenter> presenterProvider;

  public InboxActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> mUserHolderProvider, Provider<InboxPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mUserHolderProvider = mUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<InboxActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> mUserHolderProvider,
      Provider<InboxPresenter> presenterProvider) {
    return new InboxActivity_MembersInjector(baseUserHolderProvider, mUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(InboxActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMUserHolder(instance, mUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectMUserHolder(InboxActivity instance, UserHolder mUserHolder) {
    instance.mUserHolder = mUserHolder;
  }

  public static void injectPresenter(InboxActivity instance, InboxPresenter presenter) {
    instance.presenter = presenter;
  }
}
