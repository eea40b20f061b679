/*
 * Sets the userHolder field on an AppointmentDetailsPresenter. injectMembers gets a UserHolder
 * from the provider and passes it to the static injectUserHolder, which the presenter factory also
 * calls after construction.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppointmentDetailsPresenter_MembersInjector
    implements MembersInjector<AppointmentDetailsPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public AppointmentDetailsPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AppointmentDetailsPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new AppointmentDetailsPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(AppointmentDetailsPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Writes the field directly, so userHolder must be visible within this package.
   */
  public static void injectUserHolder(
      AppointmentDetailsPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
