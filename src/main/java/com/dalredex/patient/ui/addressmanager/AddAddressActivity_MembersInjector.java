/*
 * Completes an AddAddressActivity once it exists by setting three fields: the inherited user
 * holder, the address presenter and a second user holder of its own. These fields are filled here
 * only when injectMembers or the static setters are called. Each injectMembers call draws a fresh
 * value from every provider.
 */
package com.dalredex.patient.ui.addressmanager;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAddressActivity_MembersInjector implements MembersInjector<AddAddressActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Supplies the presenter shared in type with the address list screen; each get call may build a
   * new one.
   */
  private final Provider<AddressManagerPresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AddAddressActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<AddressManagerPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AddAddressActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AddressManagerPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new AddAddressActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(AddAddressActivity instance) {
    // Order follows the class hierarchy: the base field first, then the activity's own fields,
    // with each provider asked once per call.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // If this provider is backed by AddressManagerPresenter_Factory, each call builds a new
    // presenter that already has its user holder set.
    injectPresenter(instance, presenterProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectPresenter(AddAddressActivity instance,
      AddressManagerPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(AddAddressActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
