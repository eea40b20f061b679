/*
 * Sets the user holder field on a BaseActivity: injectMembers takes one UserHolder from the
 * provider given at construction and passes it to the static injectBaseUserHolder. The activity
 * injectors in these packages call that static method directly, so the base field is filled the
 * same way for each subclass.
 */
package com.dalredex.patient.ui.base;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  public BaseActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<UserHolder> baseUserHolderProvider) {
    return new BaseActivity_MembersInjector(baseUserHolderProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectBaseUserHolder(instance, baseUserHolderProvider.get());
  }

  public static void injectBaseUserHolder(BaseActivity instance,
      UserHolder baseUserHolder) {
    instance.baseUserHolder = baseUserHolder;
  }
}
