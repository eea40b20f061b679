/*
 * Sets the userHolder field of an AddPaymentCardPresenter from a provider. The presenter factory
 * calls the static injectUserHolder right after construction. injectMembers does the same job for
 * an instance that already exists, taking a fresh value from the provider on each call.
 */
package com.dalredex.patient.ui.paymentcards.addpayment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddPaymentCardPresenter_MembersInjector implements MembersInjector<AddPaymentCardPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public AddPaymentCardPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AddPaymentCardPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new AddPaymentCardPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(AddPaymentCardPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(AddPaymentCardPresenter instance, UserHolder userHolder) {
    // The field is assigned directly, so it must not be private and must be reachable from this
    // package.
    instance.userHolder = userHolder;
  }
}
