/*
 * Builds OutcomeQuestionPresenter instances. get constructs the presenter with the endpoint from
 * apiProvider, then assigns its userHolder field from userHolderProvider through
 * OutcomeQuestionPresenter_MembersInjector before returning it. Both providers are asked on every
 * get call.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OutcomeQuestionPresenter_Factory implements Factory<OutcomeQuestionPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public OutcomeQuestionPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public OutcomeQuestionPresenter get() {
    OutcomeQuestionPresenter instance = newInstance(apiProvider.get());
    OutcomeQuestionPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static OutcomeQuestionPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new OutcomeQuestionPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Builds the presenter from the endpoint alone and leaves userHolder unset. A caller of this
   * method must assign that field itself, as get does.
   */
  public static OutcomeQuestionPresenter newInstance(AppEndPoint api) {
    return new OutcomeQuestionPresenter(api);
  }
}
