/*
 * Builds an AcuteMedicationIssuedPresenter in two steps: constructor injection with an
 * AppEndPoint, then field injection of the UserHolder through the presenter's members injector.
 * Each call to get runs new once and draws one value from each provider, so every call returns a
 * separate presenter object.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AcuteMedicationIssuedPresenter_Factory implements Factory<AcuteMedicationIssuedPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AcuteMedicationIssuedPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public AcuteMedicationIssuedPresenter get() {
    AcuteMedicationIssuedPresenter instance = newInstance(apiProvider.get());
    // This runs after construction, so userHolder is still null while the presenter's constructor
    // runs.
    AcuteMedicationIssuedPresenter_MembersInjector.injectUserHolder(
        instance, userHolderProvider.get());
    return instance;
  }

  public static AcuteMedicationIssuedPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new AcuteMedicationIssuedPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Calls only the constructor, so userHolder stays unset until injectUserHolder is called on the
   * result.
   */
  public static AcuteMedicationIssuedPresenter newInstance(AppEndPoint api) {
    return new AcuteMedicationIssuedPresenter(api);
  }
}
