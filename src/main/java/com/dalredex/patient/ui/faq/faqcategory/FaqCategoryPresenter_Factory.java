/*
 * Produces a FaqCategoryPresenter by handing the AppEndPoint from the provider to the constructor;
 * get and the static newInstance share that single construction path.
 */
package com.dalredex.patient.ui.faq.faqcategory;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaqCategoryPresenter_Factory implements Factory<FaqCategoryPresenter> {
  private final Provider<AppEndPoint> appEndPointProvider;

  public FaqCategoryPresenter_Factory(Provider<AppEndPoint> appEndPointProvider) {
    this.appEndPointProvider = appEndPointProvider;
  }

  @Override
  public FaqCategoryPresenter get() {
    // Asks the provider on every call, and newInstance always uses new, so each get returns a
    // fresh presenter.
    return newInstance(appEndPointProvider.get());
  }

  public static FaqCategoryPresenter_Factory create(Provider<AppEndPoint> appEndPointProvider) {
    return new FaqCategoryPresenter_Factory(appEndPointProvider);
  }

  /** Proxies the {@link FaqCategoryPresenter}
   *  constructor.
   */
  public static FaqCategoryPresenter newInstance(AppEndPoint appEndPoint) {
    return new FaqCategoryPresenter(appEndPoint);
  }
}
