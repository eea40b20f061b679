/*
 * Fills the injectable fields of an existing ChangeNumberActivity: the UserHolder kept by its base
 * activity, set through the shared base injector, and the presenter field. The presenter type is
 * VerifyPhonePresenter, the same type VerifyPhoneActivity receives. injectMembers asks each
 * provider once per call, base holder first. injectPresenter sets only the presenter.
 */
package com.dalredex.patient.ui.auth.verifyphone;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeNumberActivity_MembersInjector implements MembersInjector<ChangeNumberActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<VerifyPhonePresenter> presenterProvider;

  public ChangeNumberActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<VerifyPhonePresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChangeNumberActivity> create(Provider<UserHolder> baseUserHolderProvider,
      Provider<VerifyPhonePresenter> presenterProvider) {
    return new ChangeNumberActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ChangeNumberActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    instance.presenter = presenterProvider.get();
  }

  /**
   * Leaves the base-class holder untouched, so it suits callers that already hold a presenter and
   * have injected the base field separately.
   */
  public static void injectPresenter(ChangeNumberActivity instance,
      VerifyPhonePresenter presenter) {
    instance.presenter = presenter;
  }
}
