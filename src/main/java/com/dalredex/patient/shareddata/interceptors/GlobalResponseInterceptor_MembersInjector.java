/*
 * Sets two UserHolder fields on a GlobalResponseInterceptor after construction. One is set through
 * the base-activity helper and one through this class's own static setter. Each injectMembers call
 * fetches a value from each provider in turn, so the two fields hold the same holder only if both
 * providers return it.
 */
package com.dalredex.patient.shareddata.interceptors;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalResponseInterceptor_MembersInjector implements MembersInjector<GlobalResponseInterceptor> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Kept apart from baseUserHolderProvider even though both yield UserHolder, because each feeds a
   * different field.
   */
  private final Provider<UserHolder> userHolderProvider;

  public GlobalResponseInterceptor_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<GlobalResponseInterceptor> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    return new GlobalResponseInterceptor_MembersInjector(baseUserHolderProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(GlobalResponseInterceptor instance) {
    // The base-class field is written first, then the interceptor's own field; passing this
    // instance to the BaseActivity_MembersInjector helper compiles only if the interceptor fits
    // that helper's parameter type.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(GlobalResponseInterceptor instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
