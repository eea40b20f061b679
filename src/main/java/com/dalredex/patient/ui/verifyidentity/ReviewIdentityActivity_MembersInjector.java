/*
 * Fills the fields of an existing ReviewIdentityActivity. The user holder field of the base
 * activity is set through BaseActivity_MembersInjector, then a PhotoIdPresenter from the photoid
 * package is stored in mPresenter. injectMembers calls each Provider once, with the base field
 * first. The presenter type is the same one VerifiyIdentityActivity_MembersInjector uses.
 */
package com.dalredex.patient.ui.verifyidentity;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.photoid.PhotoIdPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReviewIdentityActivity_MembersInjector implements MembersInjector<ReviewIdentityActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<PhotoIdPresenter> mPresenterProvider;

  public ReviewIdentityActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<PhotoIdPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ReviewIdentityActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<PhotoIdPresenter> mPresenterProvider) {
    return new ReviewIdentityActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(ReviewIdentityActivity instance) {
    // The base class's injector owns the inherited field, so this class only has to handle the
    // screen's own presenter.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * The parameter is a PhotoIdPresenter rather than a type from this package, so mPresenter on
   * ReviewIdentityActivity must accept that type. This is a direct write, so the field cannot be
   * private.
   */
  public static void injectMPresenter(ReviewIdentityActivity instance,
      PhotoIdPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
