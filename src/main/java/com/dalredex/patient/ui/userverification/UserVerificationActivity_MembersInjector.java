/*
 * Fills the fields of a UserVerificationActivity that already exists. The base activity's user
 * holder is set through BaseActivity_MembersInjector first, and the UserVerificationPresenter is
 * then stored in mPresenter. Each injectMembers call asks each Provider once. The create method
 * only wraps the providers and does not call them.
 */
package com.dalredex.patient.ui.userverification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserVerificationActivity_MembersInjector implements MembersInjector<UserVerificationActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<UserVerificationPresenter> mPresenterProvider;

  public UserVerificationActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserVerificationPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<UserVerificationActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<UserVerificationPresenter> mPresenterProvider) {
    return new UserVerificationActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(UserVerificationActivity instance) {
    // Delegating to the base injector keeps the inherited field handled in a single place shared
    // by every activity that extends the base.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Static direct field write, usable without an injector instance. mPresenter must be reachable
   * from this package, so it cannot be private.
   */
  public static void injectMPresenter(UserVerificationActivity instance,
      UserVerificationPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
