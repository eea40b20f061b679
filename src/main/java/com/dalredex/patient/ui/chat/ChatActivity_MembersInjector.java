/*
 * Fills four fields of a ChatActivity: the inherited base user holder, its own mUserHolder, an
 * InboxPresenter and an IncomingCallPresenter. injectMembers sets them in that order, the base
 * field first through BaseActivity_MembersInjector. Each field reads its own provider, so
 * baseUserHolder and mUserHolder receive the same object only if both providers return the same
 * UserHolder.
 */
package com.dalredex.patient.ui.chat;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;
  /**
   * Separate from baseUserHolderProvider even though both supply a UserHolder. The parameter order
   * in create decides which one feeds the subclass field mUserHolder.
   */
  private final Provider<UserHolder> mUserHolderProvider;
  private final Provider<InboxPresenter> presenterProvider;

  /**
   * Supplies an IncomingCallPresenter, which is stored in the chatPresenter field rather than in
   * presenter.
   */
  private final Provider<IncomingCallPresenter> chatPresenterProvider;

  public ChatActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> mUserHolderProvider, Provider<InboxPresenter> presenterProvider,
      Provider<IncomingCallPresenter> chatPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mUserHolderProvider = mUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.chatPresenterProvider = chatPresenterProvider;
  }

  public static MembersInjector<ChatActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> mUserHolderProvider,
      Provider<InboxPresenter> presenterProvider,
      Provider<IncomingCallPresenter> chatPresenterProvider) {
    return new ChatActivity_MembersInjector(baseUserHolderProvider, mUserHolderProvider, presenterProvider, chatPresenterProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMUserHolder(instance, mUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Set last. The static setters can also be called one at a time by code that already holds the
    // values.
    injectChatPresenter(instance, chatPresenterProvider.get());
  }

  public static void injectMUserHolder(ChatActivity instance, UserHolder mUserHolder) {
    instance.mUserHolder = mUserHolder;
  }

  public static void injectPresenter(ChatActivity instance, InboxPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectChatPresenter(ChatActivity instance,
      IncomingCallPresenter chatPresenter) {
    instance.chatPresenter = chatPresenter;
  }
}
