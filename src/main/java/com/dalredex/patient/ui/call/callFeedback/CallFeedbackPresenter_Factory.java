/*
 * Builds a CallFeedbackPresenter in two steps: the constructor gets an AppEndPoint from
 * apiProvider, and then CallFeedbackPresenter_MembersInjector sets the user holder as a field.
 * Each get() call makes a new presenter and queries both providers again.
 */
package com.dalredex.patient.ui.call.callFeedback;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallFeedbackPresenter_Factory implements Factory<CallFeedbackPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public CallFeedbackPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public CallFeedbackPresenter get() {
    CallFeedbackPresenter instance = 
    		newInstance(apiProvider.get());
    // The user holder is not a constructor argument, so it is set only after construction, and the
    // presenter's constructor cannot rely on it.
    CallFeedbackPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());return instance;
  }

  public static CallFeedbackPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new CallFeedbackPresenter_Factory(apiProvider, userHolderProvider);
  }

  public static CallFeedbackPresenter newInstance(AppEndPoint api) {
    return new CallFeedbackPresenter(api);
  }
}
