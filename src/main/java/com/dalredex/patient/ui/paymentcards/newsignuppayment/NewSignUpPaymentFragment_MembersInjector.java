/*
 * Sets the mPresenter field of a NewSignUpPaymentFragment from a provider of
 * NewSignUpPaymentPresenter. The fragment's field name carries the m prefix, so the method and
 * provider names carry it too.
 */
package com.dalredex.patient.ui.paymentcards.newsignuppayment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewSignUpPaymentFragment_MembersInjector implements MembersInjector<NewSignUpPaymentFragment> {
  private final Provider<NewSignUpPaymentPresenter> mPresenterProvider;

  public NewSignUpPaymentFragment_MembersInjector(
      Provider<NewSignUpPaymentPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<NewSignUpPaymentFragment> create(
      Provider<NewSignUpPaymentPresenter> mPresenterProvider) {
    return new NewSignUpPaymentFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(NewSignUpPaymentFragment instance) {
    // A new get call is made for each fragment injected. Any sharing of the presenter comes from
    // the provider's scope, not from this class.
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static void injectMPresenter(NewSignUpPaymentFragment instance,
      NewSignUpPaymentPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
