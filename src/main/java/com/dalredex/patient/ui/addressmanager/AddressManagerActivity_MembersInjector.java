/*
 * Injects an AddressManagerActivity with the inherited user holder and an AddressManagerPresenter.
 * Unlike the add-address screen, it has no separate user holder of its own. Both values are pulled
 * from their providers on each injectMembers call, base field first.
 */
package com.dalredex.patient.ui.addressmanager;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddressManagerActivity_MembersInjector implements MembersInjector<AddressManagerActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<AddressManagerPresenter> presenterProvider;

  public AddressManagerActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<AddressManagerPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddressManagerActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AddressManagerPresenter> presenterProvider) {
    return new AddressManagerActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AddressManagerActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // When supplied by AddressManagerPresenter_Factory, the presenter arrives already carrying its
    // own user holder, because that factory sets the field before returning.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AddressManagerActivity instance,
      AddressManagerPresenter presenter) {
    instance.presenter = presenter;
  }
}
