/*
 * Sets the userHolder field of a SearchPreferredPharmacyPresenter from a provider. injectMembers
 * reads the provider once per call and delegates to the static injectUserHolder.
 * SearchPreferredPharmacyPresenter_Factory also calls that method directly, right after
 * construction.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchPreferredPharmacyPresenter_MembersInjector implements MembersInjector<SearchPreferredPharmacyPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SearchPreferredPharmacyPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SearchPreferredPharmacyPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new SearchPreferredPharmacyPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(SearchPreferredPharmacyPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(SearchPreferredPharmacyPresenter instance,
      UserHolder userHolder) {
    // Writes the field directly with no null check, so userHolder cannot be made private while
    // this class uses it.
    instance.userHolder = userHolder;
  }
}
