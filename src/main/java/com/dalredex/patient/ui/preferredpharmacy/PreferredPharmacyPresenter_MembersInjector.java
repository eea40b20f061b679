/*
 * Sets the user holder field of a PreferredPharmacyPresenter from a Dagger provider, using one
 * get() result per injectMembers call.
 */
package com.dalredex.patient.ui.preferredpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferredPharmacyPresenter_MembersInjector implements MembersInjector<PreferredPharmacyPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public PreferredPharmacyPresenter_MembersInjector(
      Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<PreferredPharmacyPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new PreferredPharmacyPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(PreferredPharmacyPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * PreferredPharmacyPresenter_Factory.get calls this after constructing the presenter, so the
   * factory and injectMembers set the field the same way.
   */
  public static void injectUserHolder(PreferredPharmacyPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
