/*
 * Sets the one injectable field of a SelectCardPresenter, its user holder, from a Dagger provider.
 * injectMembers calls get() once per call and assigns the result.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectCardPresenter_MembersInjector implements MembersInjector<SelectCardPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SelectCardPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SelectCardPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new SelectCardPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(SelectCardPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * SelectCardPresenter_Factory.get also calls this after construction, so both paths assign the
   * field the same way.
   */
  public static void injectUserHolder(SelectCardPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
