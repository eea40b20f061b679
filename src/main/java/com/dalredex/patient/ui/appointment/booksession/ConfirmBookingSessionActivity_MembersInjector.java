/*
 * Fills a ConfirmBookingSessionActivity with a base user holder, its own user holder, a
 * DiscountCodePresenter and a SelectCardPresenter. injectMembers pulls one value from each of the
 * four providers in that order. It sets the inherited field through BaseActivity_MembersInjector
 * and the other three through the static inject methods below.
 */
package com.dalredex.patient.ui.appointment.booksession;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfirmBookingSessionActivity_MembersInjector
    implements MembersInjector<ConfirmBookingSessionActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<UserHolder> userHolderProvider;

  private final Provider<DiscountCodePresenter> presenterProvider;

  /**
   * Feeds the field named bookPresenter, whose type is SelectCardPresenter. The field named
   * presenter gets the DiscountCodePresenter instead, so the field names do not match the
   * presenter types.
   */
  private final Provider<SelectCardPresenter> bookPresenterProvider;

  /**
   * The argument order must match the order in create. The two UserHolder providers share a type,
   * so swapping them would compile without error.
   */
  public ConfirmBookingSessionActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<DiscountCodePresenter> presenterProvider,
      Provider<SelectCardPresenter> bookPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
    this.bookPresenterProvider = bookPresenterProvider;
  }

  public static MembersInjector<ConfirmBookingSessionActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<DiscountCodePresenter> presenterProvider,
      Provider<SelectCardPresenter> bookPresenterProvider) {
    return new ConfirmBookingSessionActivity_MembersInjector(
        baseUserHolderProvider, userHolderProvider, presenterProvider, bookPresenterProvider);
  }

  /**
   * Four provider calls happen on each injection. If any provider throws, the fields after it stay
   * unset while the earlier ones keep their new values.
   */
  @Override
  public void injectMembers(ConfirmBookingSessionActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(
        instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectBookPresenter(instance, bookPresenterProvider.get());
  }

  public static void injectUserHolder(
      ConfirmBookingSessionActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  /**
   * Assigns the field directly, so presenter must not be private. It is replaced on each
   * injection.
   */
  public static void injectPresenter(
      ConfirmBookingSessionActivity instance, DiscountCodePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectBookPresenter(
      ConfirmBookingSessionActivity instance, SelectCardPresenter bookPresenter) {
    instance.bookPresenter = bookPresenter;
  }
}
