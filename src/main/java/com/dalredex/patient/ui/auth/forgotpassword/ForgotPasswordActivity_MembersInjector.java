/*
 * Fills a ForgotPasswordActivity's fields from two Dagger providers: the UserHolder for the
 * base-activity field and the ForgotPasswordPresenter. injectMembers sets the base field through
 * BaseActivity_MembersInjector, then sets the presenter through this class's own static setter.
 */
package com.dalredex.patient.ui.auth.forgotpassword;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgotPasswordActivity_MembersInjector implements MembersInjector<ForgotPasswordActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<ForgotPasswordPresenter> presenterProvider;

  public ForgotPasswordActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<ForgotPasswordPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ForgotPasswordActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<ForgotPasswordPresenter> presenterProvider) {
    return new ForgotPasswordActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ForgotPasswordActivity instance) {
    // The base-class field is set through the shared BaseActivity_MembersInjector setter instead
    // of being written here, the same way each activity injector in this package group does it.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so the presenter can be set without an injector instance; it writes the field
   * directly.
   */
  public static void injectPresenter(ForgotPasswordActivity instance,
      ForgotPasswordPresenter presenter) {
    instance.presenter = presenter;
  }
}
