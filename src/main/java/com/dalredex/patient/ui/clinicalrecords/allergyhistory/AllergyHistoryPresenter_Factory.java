/*
 * Creates an AllergyHistoryPresenter by passing an AppEndPoint to its constructor and then setting
 * userHolder through the presenter's members injector. Each get call builds a new object and
 * queries both providers once.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AllergyHistoryPresenter_Factory implements Factory<AllergyHistoryPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AllergyHistoryPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public AllergyHistoryPresenter get() {
    // Only api is available during construction, because userHolder is assigned on the next line.
    AllergyHistoryPresenter instance = newInstance(apiProvider.get());
    AllergyHistoryPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static AllergyHistoryPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new AllergyHistoryPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Skips field injection; a presenter made here has no userHolder until injectUserHolder is
   * called.
   */
  public static AllergyHistoryPresenter newInstance(AppEndPoint api) {
    return new AllergyHistoryPresenter(api);
  }
}
