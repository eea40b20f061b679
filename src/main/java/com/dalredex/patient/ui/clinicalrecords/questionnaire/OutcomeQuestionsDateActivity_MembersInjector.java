/*
 * Fills the fields of an OutcomeQuestionsDateActivity. injectMembers takes the user holder and an
 * OutcomeQuestionPresenter from their providers, once each per call, and writes the user holder
 * first through the base activity's injector. OutcomeQuestionsSubmitActivity receives the same
 * presenter type, so both questionnaire screens use this presenter class.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutcomeQuestionsDateActivity_MembersInjector implements MembersInjector<OutcomeQuestionsDateActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<OutcomeQuestionPresenter> presenterProvider;

  public OutcomeQuestionsDateActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<OutcomeQuestionPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<OutcomeQuestionsDateActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<OutcomeQuestionPresenter> presenterProvider) {
    return new OutcomeQuestionsDateActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(OutcomeQuestionsDateActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(OutcomeQuestionsDateActivity instance,
      OutcomeQuestionPresenter presenter) {
    // This is a plain field write. A null presenter is stored as given, and calling this again
    // replaces the earlier presenter.
    instance.presenter = presenter;
  }
}
