/*
 * Fills an AppointmentDetailsActivity's injected fields after the activity exists, implementing
 * Dagger's MembersInjector. injectMembers takes one value from each of the two providers. It gives
 * the user holder to the base activity's field through BaseActivity_MembersInjector, then stores
 * the presenter in the activity's own field.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppointmentDetailsActivity_MembersInjector
    implements MembersInjector<AppointmentDetailsActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<AppointmentDetailsPresenter> mPresenterProvider;

  public AppointmentDetailsActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<AppointmentDetailsPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<AppointmentDetailsActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AppointmentDetailsPresenter> mPresenterProvider) {
    return new AppointmentDetailsActivity_MembersInjector(
        baseUserHolderProvider, mPresenterProvider);
  }

  /**
   * The base-class field is set before the subclass field. Each call asks both providers again, so
   * whether two activities share a presenter depends on how that provider is scoped.
   */
  @Override
  public void injectMembers(AppointmentDetailsActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(
        instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Public and static so other injection code can set the field without building an injector. It
   * writes the field directly, so mPresenter must stay visible to this package and must not be
   * private.
   */
  public static void injectMPresenter(
      AppointmentDetailsActivity instance, AppointmentDetailsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
