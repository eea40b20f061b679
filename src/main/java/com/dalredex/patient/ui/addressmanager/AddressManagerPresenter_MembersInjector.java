/*
 * Assigns the user holder to an AddressManagerPresenter in one of two ways. injectMembers takes it
 * from the stored provider, while the static setter, which AddressManagerPresenter_Factory also
 * calls, takes a holder passed in directly.
 */
package com.dalredex.patient.ui.addressmanager;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddressManagerPresenter_MembersInjector implements MembersInjector<AddressManagerPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public AddressManagerPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AddressManagerPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new AddressManagerPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(AddressManagerPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(AddressManagerPresenter instance, UserHolder userHolder) {
    // Overwrites any holder already present, and a null argument is stored as is.
    instance.userHolder = userHolder;
  }
}
