/*
 * Fills the fields of an existing VerifiyIdentityActivity. The base activity's user holder is set
 * through BaseActivity_MembersInjector, then a PhotoIdPresenter is stored in mPresenter. Each
 * injectMembers call asks each Provider once, in that order. The wiring matches
 * ReviewIdentityActivity_MembersInjector field for field.
 */
package com.dalredex.patient.ui.verifyidentity;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.photoid.PhotoIdPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerifiyIdentityActivity_MembersInjector implements MembersInjector<VerifiyIdentityActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<PhotoIdPresenter> mPresenterProvider;

  public VerifiyIdentityActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<PhotoIdPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<VerifiyIdentityActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<PhotoIdPresenter> mPresenterProvider) {
    return new VerifiyIdentityActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(VerifiyIdentityActivity instance) {
    // Inherited field first, handled by the base class's injector, then the screen-specific
    // presenter.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Static so the presenter can be set on its own. The field is typed to PhotoIdPresenter, and the
   * write has no null check.
   */
  public static void injectMPresenter(VerifiyIdentityActivity instance,
      PhotoIdPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
