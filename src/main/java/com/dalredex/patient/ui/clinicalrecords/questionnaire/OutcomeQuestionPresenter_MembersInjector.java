/*
 * Assigns the userHolder field of an OutcomeQuestionPresenter. injectMembers reads one value from
 * the provider per call and hands it to the static injectUserHolder.
 * OutcomeQuestionPresenter_Factory uses that same method right after it constructs a presenter, so
 * the field is written in one place for both paths.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutcomeQuestionPresenter_MembersInjector implements MembersInjector<OutcomeQuestionPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public OutcomeQuestionPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<OutcomeQuestionPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new OutcomeQuestionPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(OutcomeQuestionPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(OutcomeQuestionPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
