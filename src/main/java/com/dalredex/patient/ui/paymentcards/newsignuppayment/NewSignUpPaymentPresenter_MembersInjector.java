/*
 * Writes a UserHolder into the userHolder field of a NewSignUpPaymentPresenter. The factory calls
 * the static injectUserHolder after construction, while injectMembers pulls the value from the
 * stored provider for an instance created elsewhere.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewSignUpPaymentPresenter_MembersInjector implements MembersInjector<NewSignUpPaymentPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public NewSignUpPaymentPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<NewSignUpPaymentPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new NewSignUpPaymentPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(NewSignUpPaymentPresenter instance) {
    // Calling this again replaces the current holder with whatever the provider returns now.
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(NewSignUpPaymentPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
