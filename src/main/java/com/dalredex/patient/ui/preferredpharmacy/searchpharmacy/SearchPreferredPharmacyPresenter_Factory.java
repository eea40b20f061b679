/*
 * Builds SearchPreferredPharmacyPresenter objects. get constructs one from an AppEndPoint, then
 * sets its user holder through SearchPreferredPharmacyPresenter_MembersInjector. Each provider is
 * read once per call, api first.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchPreferredPharmacyPresenter_Factory implements Factory<SearchPreferredPharmacyPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SearchPreferredPharmacyPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public SearchPreferredPharmacyPresenter get() {
    // The user holder is assigned only after the constructor returns, so code in the constructor
    // cannot rely on this factory having set userHolder.
    SearchPreferredPharmacyPresenter instance = newInstance(apiProvider.get());
    SearchPreferredPharmacyPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SearchPreferredPharmacyPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SearchPreferredPharmacyPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Builds the presenter without a user holder. Callers who use this directly must set userHolder
   * themselves, for example with
   * SearchPreferredPharmacyPresenter_MembersInjector.injectUserHolder.
   */
  public static SearchPreferredPharmacyPresenter newInstance(AppEndPoint api) {
    return new SearchPreferredPharmacyPresenter(api);
  }
}
