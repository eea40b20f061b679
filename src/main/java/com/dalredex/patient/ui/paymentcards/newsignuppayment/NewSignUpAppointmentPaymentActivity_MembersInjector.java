/*
 * Sets two UserHolder fields on a NewSignUpAppointmentPaymentActivity. One is inherited from the
 * base activity and the other is declared by the activity itself. Unlike the other activities, no
 * presenter is injected. injectMembers draws one value from each provider and writes the base
 * field first.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewSignUpAppointmentPaymentActivity_MembersInjector implements MembersInjector<NewSignUpAppointmentPaymentActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * A separate provider from baseUserHolderProvider, so the two fields are filled by separate get
   * calls.
   */
  private final Provider<UserHolder> userHolderProvider;

  public NewSignUpAppointmentPaymentActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<NewSignUpAppointmentPaymentActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    return new NewSignUpAppointmentPaymentActivity_MembersInjector(baseUserHolderProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(NewSignUpAppointmentPaymentActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // Whether this is the same object as the base-class holder depends only on what the two
    // providers return.
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(NewSignUpAppointmentPaymentActivity instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
