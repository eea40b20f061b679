/*
 * Sets the userHolder field of an existing HelpPresenter, asking the provider for a value on every
 * injectMembers call. HelpPresenter_Factory calls the static injectUserHolder right after
 * construction, so the factory and this injector write the field in the same way.
 */
package com.dalredex.patient.ui.records.help;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HelpPresenter_MembersInjector implements MembersInjector<HelpPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public HelpPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<HelpPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new HelpPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(HelpPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(HelpPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
