/*
 * Sets the injected fields of a SelectCardActivity from three Dagger providers. injectMembers
 * calls get() on each provider once per call and writes the results in a fixed order: first the
 * base-class user holder through BaseActivity_MembersInjector, then the presenter, then the
 * activity's own user holder. The static inject methods each write a single field and need no
 * provider.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectCardActivity_MembersInjector implements MembersInjector<SelectCardActivity> {
  /**
   * Supplies the user holder for the base activity's field, while userHolderProvider supplies the
   * separate field declared on SelectCardActivity. Each of the two fields gets its own get() call.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SelectCardPresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SelectCardActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SelectCardPresenter> presenterProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SelectCardActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<SelectCardPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SelectCardActivity_MembersInjector(
        baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(SelectCardActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectPresenter(SelectCardActivity instance, SelectCardPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(SelectCardActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
