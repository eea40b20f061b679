/*
 * Fills WelcomeActivity's injected fields: the base class's UserHolder through
 * BaseActivity_MembersInjector, and the activity's own userHolder here. Each injectMembers call
 * takes a new value from each provider, setting the base field first.
 */
package com.dalredex.patient.ui.welcome;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * A separate provider from the base one, so the two fields get whatever instances their own
   * bindings supply.
   */
  private final Provider<UserHolder> userHolderProvider;

  public WelcomeActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    return new WelcomeActivity_MembersInjector(baseUserHolderProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * A plain field write, so userHolder has to be visible to this class.
   */
  public static void injectUserHolder(WelcomeActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
