/*
 * Produces FaqQuestionsPresenter objects whose only dependency is an AppEndPoint passed to the
 * constructor. get resolves the endpoint from the stored provider and hands it to newInstance,
 * which callers already holding an endpoint can also use directly.
 */
package com.dalredex.patient.ui.faq.faqquestions;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FaqQuestionsPresenter_Factory implements Factory<FaqQuestionsPresenter> {
  private final Provider<AppEndPoint> appEndPointProvider;

  public FaqQuestionsPresenter_Factory(Provider<AppEndPoint> appEndPointProvider) {
    this.appEndPointProvider = appEndPointProvider;
  }

  @Override
  public FaqQuestionsPresenter get() {
    // Nothing is set on the presenter after construction, unlike the feedback and GP service
    // presenters.
    return newInstance(appEndPointProvider.get());
  }

  public static FaqQuestionsPresenter_Factory create(Provider<AppEndPoint> appEndPointProvider) {
    return new FaqQuestionsPresenter_Factory(appEndPointProvider);
  }

  public static FaqQuestionsPresenter newInstance(AppEndPoint appEndPoint) {
    return new FaqQuestionsPresenter(appEndPoint);
  }
}
