/*
 * Builds a PreferredPharmacyPresenter for Dagger: get() constructs it with an AppEndPoint from
 * apiProvider, then sets its user holder through PreferredPharmacyPresenter_MembersInjector.
 */
package com.dalredex.patient.ui.preferredpharmacy;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferredPharmacyPresenter_Factory implements Factory<PreferredPharmacyPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public PreferredPharmacyPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public PreferredPharmacyPresenter get() {
    // The constructor receives only the endpoint. This factory writes the user holder afterwards,
    // so the constructor cannot depend on it.
    PreferredPharmacyPresenter instance = newInstance(apiProvider.get());
    PreferredPharmacyPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static PreferredPharmacyPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new PreferredPharmacyPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Returns a presenter whose user holder this factory has not yet set; get() fills it next.
   */
  public static PreferredPharmacyPresenter newInstance(AppEndPoint api) {
    return new PreferredPharmacyPresenter(api);
  }
}
