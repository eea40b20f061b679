/*
 * Fills the injectable fields of a MembershipActivity. injectMembers takes one UserHolder and one
 * MembershipPresenter from the providers passed in at construction. It writes the holder into the
 * base activity's field first and then sets the activity's own presenter field.
 */
package com.dalredex.patient.ui.membershipcode;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MembershipActivity_MembersInjector implements MembersInjector<MembershipActivity> {
  /**
   * Feeds the field declared by the base activity, not one declared in MembershipActivity itself.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<MembershipPresenter> presenterProvider;

  public MembershipActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<MembershipPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MembershipActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<MembershipPresenter> presenterProvider) {
    return new MembershipActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MembershipActivity instance) {
    // Each get() asks its provider again, so whether the activity shares a holder or presenter
    // with other objects depends on how the provider is scoped.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so it can run without an injector instance; it only assigns the field and makes no
   * null check.
   */
  public static void injectPresenter(MembershipActivity instance,
      MembershipPresenter presenter) {
    instance.presenter = presenter;
  }
}
