/*
 * Fills a CardsActivity with the base-class user holder and a SelectCardPresenter, which is the
 * presenter type the payment fragment also receives. injectMembers pulls one value from each
 * provider. It sets the inherited field first through the base activity's injector and then the
 * activity's own presenter.
 */
package com.dalredex.patient.ui.paymentcards.cards;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CardsActivity_MembersInjector implements MembersInjector<CardsActivity> {
  /**
   * Feeds only the field declared in the base activity; CardsActivity adds no user holder field of
   * its own here.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SelectCardPresenter> presenterProvider;

  public CardsActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SelectCardPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CardsActivity> create(Provider<UserHolder> baseUserHolderProvider,
      Provider<SelectCardPresenter> presenterProvider) {
    return new CardsActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(CardsActivity instance) {
    // The inherited field is filled first, matching the order the other activity injectors use.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Directly overwrites any presenter already on the activity, with no null check on either
   * argument.
   */
  public static void injectPresenter(CardsActivity instance, SelectCardPresenter presenter) {
    instance.presenter = presenter;
  }
}
