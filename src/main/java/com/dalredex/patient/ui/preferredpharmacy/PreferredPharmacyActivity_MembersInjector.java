/*
 * Sets the injected fields of a PreferredPharmacyActivity from two Dagger providers. injectMembers
 * fetches one value from each, writes the base-class user holder through
 * BaseActivity_MembersInjector first, and then writes the activity's mPresenter field.
 */
package com.dalredex.patient.ui.preferredpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferredPharmacyActivity_MembersInjector implements MembersInjector<PreferredPharmacyActivity> {
  /**
   * Feeds the user holder declared on the base activity. This class gives
   * PreferredPharmacyActivity no user holder field of its own.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<PreferredPharmacyPresenter> mPresenterProvider;

  public PreferredPharmacyActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<PreferredPharmacyPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<PreferredPharmacyActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<PreferredPharmacyPresenter> mPresenterProvider) {
    return new PreferredPharmacyActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(PreferredPharmacyActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Assigns the presenter as given without touching the provider, so it works apart from
   * injectMembers.
   */
  public static void injectMPresenter(
      PreferredPharmacyActivity instance, PreferredPharmacyPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
