/*
 * Builds RepeatMedicationPresenter instances for Dagger. get() constructs one with an AppEndPoint
 * through newInstance, then sets its userHolder field through
 * RepeatMedicationPresenter_MembersInjector before returning it. The API arrives through the
 * constructor and the holder is set afterwards, so code running inside the constructor cannot rely
 * on the injected userHolder.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepeatMedicationPresenter_Factory implements Factory<RepeatMedicationPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public RepeatMedicationPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public RepeatMedicationPresenter get() {
    // Each get() call asks both providers again and returns a new presenter.
    RepeatMedicationPresenter instance = newInstance(apiProvider.get());
    RepeatMedicationPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static RepeatMedicationPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new RepeatMedicationPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Static so a caller holding an AppEndPoint can build a presenter without a factory, but the
   * result has no userHolder set.
   */
  public static RepeatMedicationPresenter newInstance(AppEndPoint api) {
    return new RepeatMedicationPresenter(api);
  }
}
