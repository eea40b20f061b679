/*
 * Fills the injected fields of a ConfirmAppointmentActivity in three steps: the base user holder
 * through BaseActivity_MembersInjector, a DiscountCodePresenter into presenter, and a UserHolder
 * into the activity's own userHolder. Each injectMembers call asks all three providers once. The
 * activity should not touch presenter or userHolder before this runs, since they are assigned only
 * here.
 */
package com.dalredex.patient.ui.appointment.confirmappointment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfirmAppointmentActivity_MembersInjector implements MembersInjector<ConfirmAppointmentActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Typed as DiscountCodePresenter, so the activity's presenter field must accept that type.
   */
  private final Provider<DiscountCodePresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public ConfirmAppointmentActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<DiscountCodePresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<ConfirmAppointmentActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<DiscountCodePresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new ConfirmAppointmentActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(ConfirmAppointmentActivity instance) {
    // The base-class field goes first, then the subclass fields, following the class hierarchy
    // order.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Fed by its own provider, distinct from baseUserHolderProvider, even though both yield
    // UserHolder.
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectPresenter(ConfirmAppointmentActivity instance,
      DiscountCodePresenter presenter) {
    // Static so that a caller can set only the presenter without building the injector.
    instance.presenter = presenter;
  }

  public static void injectUserHolder(ConfirmAppointmentActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
