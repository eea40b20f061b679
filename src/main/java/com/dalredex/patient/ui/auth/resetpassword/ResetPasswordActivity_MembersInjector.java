/*
 * Fills the injectable fields of a ResetPasswordActivity that already exists, taking each value
 * from a Provider stored at construction. injectMembers first hands a UserHolder to the shared
 * base-activity injector, then sets the activity's presenter field. The static injectPresenter
 * sets only the presenter, for callers that already hold one.
 */
package com.dalredex.patient.ui.auth.resetpassword;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordActivity_MembersInjector implements MembersInjector<ResetPasswordActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<ResetPasswordPresenter> presenterProvider;

  public ResetPasswordActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<ResetPasswordPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ResetPasswordActivity> create(Provider<UserHolder> baseUserHolderProvider,
      Provider<ResetPasswordPresenter> presenterProvider) {
    return new ResetPasswordActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  /**
   * Each call asks both providers once, so the activity gets whatever values the providers yield
   * at that moment.
   */
  @Override
  public void injectMembers(ResetPasswordActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(
      ResetPasswordActivity instance, ResetPasswordPresenter presenter) {
    instance.presenter = presenter;
  }
}
