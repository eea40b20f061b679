/*
 * Sets the UserHolder field on a SettingsPresenter that already exists, taking one value from its
 * Provider on each injectMembers call.
 */
package com.dalredex.patient.ui.settings;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SettingsPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SettingsPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new SettingsPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * SettingsPresenter_Factory.get calls this same static method, so factory-built presenters and
   * separately injected ones receive the holder the same way. The value is assigned without any
   * check, so a null from the Provider is stored as is.
   */
  public static void injectUserHolder(SettingsPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
