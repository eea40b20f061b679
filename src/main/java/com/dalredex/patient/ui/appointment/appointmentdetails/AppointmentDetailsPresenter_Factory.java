/*
 * Builds AppointmentDetailsPresenter objects for Dagger. get() first calls the constructor with
 * two AppEndPoint values and the download progress bus. It then sets the user holder through
 * AppointmentDetailsPresenter_MembersInjector. create wraps the four providers, and newInstance
 * lets callers build the presenter from values they already have.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.eventbus.SimpleEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppointmentDetailsPresenter_Factory
    implements Factory<AppointmentDetailsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  /**
   * Has the same type as apiProvider, so only the argument position keeps the two endpoints apart.
   * Swapping them in the constructor or in create would still compile but would hand the presenter
   * the wrong endpoint.
   */
  private final Provider<AppEndPoint> withoutGlobalInterceptorAPIProvider;

  private final Provider<SimpleEventBus> downloadProgressBusProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AppointmentDetailsPresenter_Factory(
      Provider<AppEndPoint> apiProvider,
      Provider<AppEndPoint> withoutGlobalInterceptorAPIProvider,
      Provider<SimpleEventBus> downloadProgressBusProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.withoutGlobalInterceptorAPIProvider = withoutGlobalInterceptorAPIProvider;
    this.downloadProgressBusProvider = downloadProgressBusProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public AppointmentDetailsPresenter get() {
    // The constructor runs before userHolder is injected. Code in the presenter's constructor
    // therefore sees userHolder as null; the field is set only when the next line runs.
    AppointmentDetailsPresenter instance =
        newInstance(
            apiProvider.get(),
            withoutGlobalInterceptorAPIProvider.get(),
            downloadProgressBusProvider.get());
    AppointmentDetailsPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static AppointmentDetailsPresenter_Factory create(
      Provider<AppEndPoint> apiProvider,
      Provider<AppEndPoint> withoutGlobalInterceptorAPIProvider,
      Provider<SimpleEventBus> downloadProgressBusProvider,
      Provider<UserHolder> userHolderProvider) {
    return new AppointmentDetailsPresenter_Factory(
        apiProvider,
        withoutGlobalInterceptorAPIProvider,
        downloadProgressBusProvider,
        userHolderProvider);
  }

  /**
   * Takes only the constructor arguments. A presenter built here has no userHolder until
   * injectUserHolder is called on it.
   */
  public static AppointmentDetailsPresenter newInstance(
      AppEndPoint api,
      AppEndPoint withoutGlobalInterceptorAPI,
      SimpleEventBus downloadProgressBus) {
    return new AppointmentDetailsPresenter(
        api, withoutGlobalInterceptorAPI, downloadProgressBus);
  }
}
