/*
 * Fills the presenter field of a PaymentPrivateMedicationFragment with a SelectCardPresenter.
 * injectMembers asks the stored provider for a presenter and passes it to the static
 * injectPresenter, which callers that already hold a presenter can also use directly.
 */
package com.dalredex.patient.ui.paymentcards;

import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentPrivateMedicationFragment_MembersInjector implements MembersInjector<PaymentPrivateMedicationFragment> {
  private final Provider<SelectCardPresenter> presenterProvider;

  public PaymentPrivateMedicationFragment_MembersInjector(
      Provider<SelectCardPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PaymentPrivateMedicationFragment> create(
      Provider<SelectCardPresenter> presenterProvider) {
    return new PaymentPrivateMedicationFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PaymentPrivateMedicationFragment instance) {
    // Each call asks the provider again, so whether separate fragments share one presenter depends
    // on how that provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PaymentPrivateMedicationFragment instance,
      SelectCardPresenter presenter) {
    // This is a plain field write, so the fragment's presenter field must stay visible to this
    // package.
    instance.presenter = presenter;
  }
}
