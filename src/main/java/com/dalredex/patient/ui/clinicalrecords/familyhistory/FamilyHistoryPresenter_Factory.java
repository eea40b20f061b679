/*
 * Produces FamilyHistoryPresenter objects. It constructs each one with an AppEndPoint and then
 * sets its userHolder through FamilyHistoryPresenter_MembersInjector. Every get call creates a new
 * presenter and takes one value from each provider.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FamilyHistoryPresenter_Factory implements Factory<FamilyHistoryPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public FamilyHistoryPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public FamilyHistoryPresenter get() {
    FamilyHistoryPresenter instance = newInstance(apiProvider.get());
    // This comes after the constructor returns, so the constructor cannot read userHolder.
    FamilyHistoryPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static FamilyHistoryPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new FamilyHistoryPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Constructor only; the returned presenter still needs injectUserHolder.
   */
  public static FamilyHistoryPresenter newInstance(AppEndPoint api) {
    return new FamilyHistoryPresenter(api);
  }
}
