/*
 * Builds IncomingCallPresenter instances: get() constructs one from two AppEndPoint values and a
 * SimpleEventBus, then sets its user holder field through IncomingCallPresenter_MembersInjector.
 * All four providers are read on every get(), so each call yields a new presenter. create and the
 * public constructor are two equivalent ways to build the factory.
 */
package com.dalredex.patient.ui.call.incomingcall;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.eventbus.SimpleEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncomingCallPresenter_Factory implements Factory<IncomingCallPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  /**
   * A second AppEndPoint provider, kept apart from apiProvider. Both have the same type, so the
   * argument order in the constructor and in create decides which endpoint reaches which presenter
   * parameter.
   */
  private final Provider<AppEndPoint> withoutGlobalInterceptorAPIProvider;

  private final Provider<SimpleEventBus> downloadProgressBusProvider;

  private final Provider<UserHolder> userHolderProvider;

  public IncomingCallPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<AppEndPoint> withoutGlobalInterceptorAPIProvider,
      Provider<SimpleEventBus> downloadProgressBusProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.withoutGlobalInterceptorAPIProvider = withoutGlobalInterceptorAPIProvider;
    this.downloadProgressBusProvider = downloadProgressBusProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public IncomingCallPresenter get() {
    IncomingCallPresenter instance = 
    		newInstance(apiProvider.get(), withoutGlobalInterceptorAPIProvider.get(), downloadProgressBusProvider.get());
    // Set after construction, so the presenter's constructor runs before userHolder is assigned.
    IncomingCallPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());return instance;
  }

  public static IncomingCallPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<AppEndPoint> withoutGlobalInterceptorAPIProvider,
      Provider<SimpleEventBus> downloadProgressBusProvider,
      Provider<UserHolder> userHolderProvider) {
    return new IncomingCallPresenter_Factory(apiProvider, withoutGlobalInterceptorAPIProvider, downloadProgressBusProvider, userHolderProvider);
  }

  public static IncomingCallPresenter newInstance(AppEndPoint api,
      AppEndPoint withoutGlobalInterceptorAPI, SimpleEventBus downloadProgressBus) {
    return new IncomingCallPresenter(api, withoutGlobalInterceptorAPI, downloadProgressBus);
  }
}
