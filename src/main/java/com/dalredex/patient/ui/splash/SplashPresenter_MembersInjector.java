/*
 * Sets the UserHolder field of an existing SplashPresenter, with one Provider call per
 * injectMembers.
 */
package com.dalredex.patient.ui.splash;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashPresenter_MembersInjector implements MembersInjector<SplashPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public SplashPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SplashPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new SplashPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(SplashPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * SplashPresenter_Factory.get uses this same method. It assigns without checks, so whatever the
   * Provider returns, null included, ends up in the field.
   */
  public static void injectUserHolder(SplashPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
