/*
 * Writes dependencies into the fields of a FaqQuestionsActivity that already exists, rather than
 * building the activity. injectMembers reads one UserHolder and one FaqQuestionsPresenter from the
 * providers stored at construction, then sets the user holder through BaseActivity_MembersInjector
 * before assigning the presenter field here.
 */
package com.dalredex.patient.ui.faq.faqquestions;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FaqQuestionsActivity_MembersInjector implements MembersInjector<FaqQuestionsActivity> {
  // Passed to BaseActivity_MembersInjector rather than assigned by this class.
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<FaqQuestionsPresenter> presenterProvider;

  public FaqQuestionsActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FaqQuestionsPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FaqQuestionsActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FaqQuestionsPresenter> presenterProvider) {
    return new FaqQuestionsActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(FaqQuestionsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // Both providers are asked again on every injectMembers call, so a second call reassigns both
    // fields.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(FaqQuestionsActivity instance,
      FaqQuestionsPresenter presenter) {
    instance.presenter = presenter;
  }
}
