/*
 * Sets the userHolder field of an existing FeedbackPresenter. injectMembers takes the value from
 * the provider held since construction and passes it to the static injectUserHolder, which
 * FeedbackPresenter_Factory also calls right after building a presenter.
 */
package com.dalredex.patient.ui.feedback;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackPresenter_MembersInjector implements MembersInjector<FeedbackPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public FeedbackPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<FeedbackPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new FeedbackPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(FeedbackPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(FeedbackPresenter instance, UserHolder userHolder) {
    // No null check: whatever the provider returns is stored, replacing any earlier value.
    instance.userHolder = userHolder;
  }
}
