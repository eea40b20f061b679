/*
 * Fills the injectable fields of a PreferredPharmacyMapActivity from two providers. injectMembers
 * reads one value from each provider and assigns them in order: first the base user holder through
 * BaseActivity_MembersInjector, then the presenter. The static create and injectMPresenter helpers
 * let other code build this injector or set one field without holding providers.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferredPharmacyMapActivity_MembersInjector implements MembersInjector<PreferredPharmacyMapActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SearchPreferredPharmacyPresenter> mPresenterProvider;

  public PreferredPharmacyMapActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SearchPreferredPharmacyPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<PreferredPharmacyMapActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<SearchPreferredPharmacyPresenter> mPresenterProvider) {
    return new PreferredPharmacyMapActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(PreferredPharmacyMapActivity instance) {
    // The base field is set before mPresenter, so it is already filled when the presenter provider
    // is asked. Each injectMembers call reads both providers again and overwrites earlier values.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Writes the field directly, so mPresenter must stay non-private and in this package for this
   * line to compile. A null argument is not checked and is simply stored.
   */
  public static void injectMPresenter(PreferredPharmacyMapActivity instance,
      SearchPreferredPharmacyPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
