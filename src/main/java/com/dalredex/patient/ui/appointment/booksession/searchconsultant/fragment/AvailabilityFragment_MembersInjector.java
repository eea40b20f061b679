/*
 * Injects two fields into an AvailabilityFragment: a UserHolder under the field name userholder,
 * and an AvailableSlotsPresenter. Each injectMembers call asks both providers once. Unlike the
 * activity injectors, it calls no base-class injector.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AvailabilityFragment_MembersInjector implements MembersInjector<AvailabilityFragment> {
  /**
   * Spelled userholder to match the fragment's field; renaming that field means renaming this
   * provider's setter and its callers.
   */
  private final Provider<UserHolder> userholderProvider;

  private final Provider<AvailableSlotsPresenter> presenterProvider;

  public AvailabilityFragment_MembersInjector(Provider<UserHolder> userholderProvider,
      Provider<AvailableSlotsPresenter> presenterProvider) {
    this.userholderProvider = userholderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AvailabilityFragment> create(
      Provider<UserHolder> userholderProvider, Provider<AvailableSlotsPresenter> presenterProvider) {
    return new AvailabilityFragment_MembersInjector(userholderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AvailabilityFragment instance) {
    // The two fields are independent, so swapping the order of these calls would not change the
    // result.
    injectUserholder(instance, userholderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectUserholder(AvailabilityFragment instance, UserHolder userholder) {
    instance.userholder = userholder;
  }

  public static void injectPresenter(AvailabilityFragment instance,
      AvailableSlotsPresenter presenter) {
    instance.presenter = presenter;
  }
}
