/*
 * Sets the UserHolder field on a ChooseExemptionPresenter that already exists, taking a new value
 * from the provider each time injectMembers runs.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseExemptionPresenter_MembersInjector implements
    MembersInjector<ChooseExemptionPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public ChooseExemptionPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<ChooseExemptionPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new ChooseExemptionPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(ChooseExemptionPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Shared with ChooseExemptionPresenter_Factory.get(), so presenters built by the factory and
   * presenters injected afterwards get their holder the same way.
   */
  public static void injectUserHolder(ChooseExemptionPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
