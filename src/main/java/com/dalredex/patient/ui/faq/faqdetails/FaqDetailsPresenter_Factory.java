/*
 * Constructs a FaqDetailsPresenter from an AppEndPoint supplied by the provider, with no field
 * injection after construction.
 */
package com.dalredex.patient.ui.faq.faqdetails;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaqDetailsPresenter_Factory implements Factory<FaqDetailsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  public FaqDetailsPresenter_Factory(Provider<AppEndPoint> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FaqDetailsPresenter get() {
    // Each call runs the constructor through newInstance, so every get returns a fresh presenter
    // even when the endpoint is shared.
    return newInstance(apiProvider.get());
  }

  public static FaqDetailsPresenter_Factory create(Provider<AppEndPoint> apiProvider) {
    return new FaqDetailsPresenter_Factory(apiProvider);
  }

  /** Proxies the {@link FaqDetailsPresenter}
   *  constructor.
   */
  public static FaqDetailsPresenter newInstance(AppEndPoint api) {
    return new FaqDetailsPresenter(api);
  }
}
