/*
 * Sets the userHolder field of an existing CallFeedbackPresenter. injectMembers takes one value
 * from the provider per call. The static injectUserHolder makes the same assignment without a
 * provider, and CallFeedbackPresenter_Factory calls it right after constructing the presenter.
 */
package com.dalredex.patient.ui.call.callFeedback;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallFeedbackPresenter_MembersInjector implements MembersInjector<CallFeedbackPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public CallFeedbackPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<CallFeedbackPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new CallFeedbackPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(CallFeedbackPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(CallFeedbackPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
