/*
 * Injects a FaqDetailsActivity with a UserHolder and a FaqDetailsPresenter; injectMembers reads
 * each provider once per call and routes the user holder through BaseActivity_MembersInjector and
 * the presenter through the static injectMPresenter.
 */
package com.dalredex.patient.ui.faq.faqdetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FaqDetailsActivity_MembersInjector implements MembersInjector<FaqDetailsActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<FaqDetailsPresenter> mPresenterProvider;

  public FaqDetailsActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FaqDetailsPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<FaqDetailsActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FaqDetailsPresenter> mPresenterProvider) {
    return new FaqDetailsActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(FaqDetailsActivity instance) {
    // The base-field write comes first; if that provider throws, mPresenter keeps whatever value
    // it had before.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Static, so a caller holding a presenter can set the field without a provider; the value is
   * stored without a null check.
   */
  public static void injectMPresenter(
      FaqDetailsActivity instance, FaqDetailsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
