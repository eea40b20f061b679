/*
 * Fills a constructed FeedbackActivity with its UserHolder and FeedbackPresenter, both drawn from
 * providers kept since construction. injectMembers sets the user holder first, using the base
 * activity's injector, and then the feedbackPresenter field through injectFeedbackPresenter, which
 * is static so it can also set that one field alone.
 */
package com.dalredex.patient.ui.feedback;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackActivity_MembersInjector implements MembersInjector<FeedbackActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<FeedbackPresenter> feedbackPresenterProvider;

  public FeedbackActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<FeedbackPresenter> feedbackPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.feedbackPresenterProvider = feedbackPresenterProvider;
  }

  public static MembersInjector<FeedbackActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FeedbackPresenter> feedbackPresenterProvider) {
    return new FeedbackActivity_MembersInjector(baseUserHolderProvider, feedbackPresenterProvider);
  }

  @Override
  public void injectMembers(FeedbackActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // A fresh provider lookup happens on each injectMembers call, so calling it again replaces the
    // presenter already held.
    injectFeedbackPresenter(instance, feedbackPresenterProvider.get());
  }

  public static void injectFeedbackPresenter(FeedbackActivity instance,
      FeedbackPresenter feedbackPresenter) {
    instance.feedbackPresenter = feedbackPresenter;
  }
}
