/*
 * Fills a MySessionsFragment's presenter and userholder fields from two Dagger providers. create
 * or the constructor stores the providers. injectMembers then asks each provider for a value and
 * passes it to the matching static setter, which writes the field directly, so both fields must be
 * visible within this package.
 */
package com.dalredex.patient.ui.appointment.mysessions;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MySessionsFragment_MembersInjector implements MembersInjector<MySessionsFragment> {
  private final Provider<MySessionsPresenter> presenterProvider;

  private final Provider<UserHolder> userholderProvider;

  public MySessionsFragment_MembersInjector(Provider<MySessionsPresenter> presenterProvider,
      Provider<UserHolder> userholderProvider) {
    this.presenterProvider = presenterProvider;
    this.userholderProvider = userholderProvider;
  }

  public static MembersInjector<MySessionsFragment> create(
      Provider<MySessionsPresenter> presenterProvider, Provider<UserHolder> userholderProvider) {
    return new MySessionsFragment_MembersInjector(presenterProvider, userholderProvider);
  }

  @Override
  public void injectMembers(MySessionsFragment instance) {
    // The presenter is set before userholder. Every injectMembers call requests new values from
    // both providers, so repeat calls overwrite the fields.
    injectPresenter(instance, presenterProvider.get());
    injectUserholder(instance, userholderProvider.get());
  }

  public static void injectPresenter(MySessionsFragment instance, MySessionsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserholder(MySessionsFragment instance, UserHolder userholder) {
    instance.userholder = userholder;
  }
}
