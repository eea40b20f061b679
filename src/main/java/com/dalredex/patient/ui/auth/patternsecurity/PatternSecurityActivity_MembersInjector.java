/*
 * Fills a PatternSecurityActivity's two UserHolder fields from two separate Dagger providers. One
 * field belongs to the base activity and one to the activity itself. injectMembers sets the base
 * field through BaseActivity_MembersInjector first, then the activity's own field.
 */
package com.dalredex.patient.ui.auth.patternsecurity;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PatternSecurityActivity_MembersInjector implements MembersInjector<PatternSecurityActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * This provider is kept apart from baseUserHolderProvider even though both supply UserHolder.
   * Whether the two fields get the same object depends on how the providers are bound.
   */
  private final Provider<UserHolder> userHolderProvider;

  public PatternSecurityActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<PatternSecurityActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    return new PatternSecurityActivity_MembersInjector(baseUserHolderProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(PatternSecurityActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(PatternSecurityActivity instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
