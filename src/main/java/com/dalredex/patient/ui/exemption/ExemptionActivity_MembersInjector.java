/*
 * Injects an ExemptionActivity with a user holder through BaseActivity_MembersInjector and with a
 * ChooseExemptionPresenter from the nhsprescription exemption package, so this activity uses a
 * presenter type from another package rather than one of its own. injectMembers fetches both
 * values once per call.
 */
package com.dalredex.patient.ui.exemption;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption.ChooseExemptionPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExemptionActivity_MembersInjector implements MembersInjector<ExemptionActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<ChooseExemptionPresenter> presenterProvider;

  public ExemptionActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<ChooseExemptionPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ExemptionActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<ChooseExemptionPresenter> presenterProvider) {
    return new ExemptionActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ExemptionActivity instance) {
    // The base field goes first; if the first provider throws, presenter stays unassigned.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so the same write can be done with a presenter the caller already holds.
   */
  public static void injectPresenter(
      ExemptionActivity instance, ChooseExemptionPresenter presenter) {
    instance.presenter = presenter;
  }
}
