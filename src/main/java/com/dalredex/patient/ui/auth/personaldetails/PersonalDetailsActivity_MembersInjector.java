/*
 * Fills a PersonalDetailsActivity from three Dagger providers. The base-activity UserHolder is set
 * through BaseActivity_MembersInjector. The activity's own UserHolder and its
 * PersonalDetailsPresenter are set through this class's static setters, in that order.
 */
package com.dalredex.patient.ui.auth.personaldetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonalDetailsActivity_MembersInjector implements MembersInjector<PersonalDetailsActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * This second UserHolder provider feeds the activity's own field, separate from the base-class
   * one; the two may hold the same instance or different ones.
   */
  private final Provider<UserHolder> userHolderProvider;

  private final Provider<PersonalDetailsPresenter> presenterProvider;

  public PersonalDetailsActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<PersonalDetailsPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PersonalDetailsActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider,
      Provider<PersonalDetailsPresenter> presenterProvider) {
    return new PersonalDetailsActivity_MembersInjector(baseUserHolderProvider, userHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PersonalDetailsActivity instance) {
    // The order is base field, own UserHolder, then presenter. Each provider's get is called once
    // per injectMembers call.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectUserHolder(PersonalDetailsActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  public static void injectPresenter(PersonalDetailsActivity instance,
      PersonalDetailsPresenter presenter) {
    instance.presenter = presenter;
  }
}
