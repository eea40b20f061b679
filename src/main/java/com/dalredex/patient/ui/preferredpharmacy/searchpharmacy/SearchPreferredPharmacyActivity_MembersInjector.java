/*
 * Fills the injectable fields of a SearchPreferredPharmacyActivity from two providers.
 * injectMembers assigns the base user holder through BaseActivity_MembersInjector first and the
 * presenter second. The activity receives the same presenter type,
 * SearchPreferredPharmacyPresenter, as PreferredPharmacyMapActivity.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchPreferredPharmacyActivity_MembersInjector implements MembersInjector<SearchPreferredPharmacyActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SearchPreferredPharmacyPresenter> mPresenterProvider;

  public SearchPreferredPharmacyActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SearchPreferredPharmacyPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SearchPreferredPharmacyActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<SearchPreferredPharmacyPresenter> mPresenterProvider) {
    return new SearchPreferredPharmacyActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(SearchPreferredPharmacyActivity instance) {
    // The order is the base field first, then mPresenter. Both providers are read on every call,
    // so injecting the same activity twice replaces both values.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Plain field assignment with no null check, so mPresenter has to remain reachable from this
   * package.
   */
  public static void injectMPresenter(SearchPreferredPharmacyActivity instance,
      SearchPreferredPharmacyPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
