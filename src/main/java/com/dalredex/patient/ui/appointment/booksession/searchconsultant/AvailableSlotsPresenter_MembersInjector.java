/*
 * Sets the userHolder field on an AvailableSlotsPresenter that already exists, taking the value
 * from a provider on each injectMembers call. The static injectUserHolder is the shared step that
 * AvailableSlotsPresenter_Factory also calls after it constructs a presenter.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AvailableSlotsPresenter_MembersInjector implements MembersInjector<AvailableSlotsPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public AvailableSlotsPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AvailableSlotsPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new AvailableSlotsPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(AvailableSlotsPresenter instance) {
    // Calling this again on the same presenter replaces userHolder with whatever the provider
    // returns next.
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Writes the field directly, so userHolder must stay non-private and in this package; a null
   * argument is stored as is.
   */
  public static void injectUserHolder(AvailableSlotsPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
