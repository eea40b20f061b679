/*
 * Fills three fields of an AddPaymentCardActivity: the base-class user holder, the activity's own
 * user holder, and its AddPaymentCardPresenter. Each field has its own provider, and injectMembers
 * takes one value from each in a fixed order. The static inject methods let the activity's fields
 * be set one at a time without going through the providers.
 */
package com.dalredex.patient.ui.paymentcards.addpayment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddPaymentCardActivity_MembersInjector implements MembersInjector<AddPaymentCardActivity> {
  /**
   * Supplies the user holder declared in the base activity, kept apart from userHolderProvider
   * even though both yield a UserHolder.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<UserHolder> userHolderProvider;

  private final Provider<AddPaymentCardPresenter> presenterProvider;

  public AddPaymentCardActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider, Provider<AddPaymentCardPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddPaymentCardActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider,
      Provider<AddPaymentCardPresenter> presenterProvider) {
    return new AddPaymentCardActivity_MembersInjector(baseUserHolderProvider, userHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AddPaymentCardActivity instance) {
    // The base-class field is set before the subclass fields. Because the two UserHolder fields
    // come from separate get calls, they hold the same object only if the providers return a
    // shared instance.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    // The presenter is set last, so when it is obtained neither user holder field on the activity
    // has been left unset.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectUserHolder(AddPaymentCardActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  public static void injectPresenter(AddPaymentCardActivity instance,
      AddPaymentCardPresenter presenter) {
    instance.presenter = presenter;
  }
}
