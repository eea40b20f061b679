/*
 * Builds a FeedbackPresenter in two stages: the AppEndPoint goes into the constructor, then a
 * UserHolder is written into the new object through
 * FeedbackPresenter_MembersInjector.injectUserHolder. newInstance performs only the first stage,
 * so a presenter obtained from it has no user holder injected until injectUserHolder is called on
 * it.
 */
package com.dalredex.patient.ui.feedback;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackPresenter_Factory implements Factory<FeedbackPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public FeedbackPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public FeedbackPresenter get() {
    FeedbackPresenter instance = newInstance(apiProvider.get());
    // Runs after the constructor returns, so the constructor cannot use this injected user holder.
    FeedbackPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static FeedbackPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new FeedbackPresenter_Factory(apiProvider, userHolderProvider);
  }

  public static FeedbackPresenter newInstance(AppEndPoint api) {
    return new FeedbackPresenter(api);
  }
}
