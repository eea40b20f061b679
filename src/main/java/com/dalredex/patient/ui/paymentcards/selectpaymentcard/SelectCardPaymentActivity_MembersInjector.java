/*
 * Sets the injected fields of a SelectCardPaymentActivity from four Dagger providers.
 * injectMembers pulls one value from each provider and writes them in order: the base-class user
 * holder, the activity's own user holder, the SelectCardPresenter, and a MembershipPresenter from
 * the membership-code package. The static inject methods each assign one field directly, so
 * callers can set a field without going through injectMembers.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.membershipcode.MembershipPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectCardPaymentActivity_MembersInjector implements MembersInjector<SelectCardPaymentActivity> {
  /**
   * Feeds the base activity's user holder field, while userHolderProvider feeds the field on this
   * activity. The two are resolved by separate get() calls.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<UserHolder> userHolderProvider;

  private final Provider<SelectCardPresenter> presenterProvider;

  private final Provider<MembershipPresenter> membershipPresenterProvider;

  public SelectCardPaymentActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider, Provider<SelectCardPresenter> presenterProvider,
      Provider<MembershipPresenter> membershipPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
    this.membershipPresenterProvider = membershipPresenterProvider;
  }

  public static MembersInjector<SelectCardPaymentActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<SelectCardPresenter> presenterProvider,
      Provider<MembershipPresenter> membershipPresenterProvider) {
    return new SelectCardPaymentActivity_MembersInjector(
        baseUserHolderProvider, userHolderProvider, presenterProvider, membershipPresenterProvider);
  }

  @Override
  public void injectMembers(SelectCardPaymentActivity instance) {
    // The base-class field is written before any field of this class, and all four fields are
    // assigned by the time injectMembers returns.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectMembershipPresenter(instance, membershipPresenterProvider.get());
  }

  public static void injectUserHolder(SelectCardPaymentActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  public static void injectPresenter(SelectCardPaymentActivity instance,
      SelectCardPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * Takes a presenter typed from the membership-code package rather than this one, and assigns it
   * as given.
   */
  public static void injectMembershipPresenter(SelectCardPaymentActivity instance,
      MembershipPresenter membershipPresenter) {
    instance.membershipPresenter = membershipPresenter;
  }
}
