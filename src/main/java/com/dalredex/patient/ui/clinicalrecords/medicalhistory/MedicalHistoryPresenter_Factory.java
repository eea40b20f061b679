/*
 * Builds MedicalHistoryPresenter instances in two steps. The constructor receives the endpoint
 * from apiProvider, then the userHolder field is set from userHolderProvider through
 * MedicalHistoryPresenter_MembersInjector. Each get call pulls from both providers and returns a
 * new presenter.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MedicalHistoryPresenter_Factory implements Factory<MedicalHistoryPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public MedicalHistoryPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public MedicalHistoryPresenter get() {
    // The presenter exists here with userHolder not yet assigned, so its constructor cannot use
    // the user holder.
    MedicalHistoryPresenter instance = newInstance(apiProvider.get());
    MedicalHistoryPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static MedicalHistoryPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new MedicalHistoryPresenter_Factory(apiProvider, userHolderProvider);
  }

  public static MedicalHistoryPresenter newInstance(AppEndPoint api) {
    return new MedicalHistoryPresenter(api);
  }
}
