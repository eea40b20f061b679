/*
 * Fills three fields of a ProfileDetailActivity in a fixed order: the base user holder through
 * BaseActivity_MembersInjector, then presenter, then userHolder. Two separate UserHolder providers
 * are kept, one for the base field and one for the activity's own field. Each is read once per
 * injectMembers call, and whether they return the same object depends on how they are bound.
 */
package com.dalredex.patient.ui.profile;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileDetailActivity_MembersInjector implements MembersInjector<ProfileDetailActivity> {
  /**
   * Feeds only the field set through BaseActivity_MembersInjector. It is separate from
   * userHolderProvider, which fills the activity's own userHolder field.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<ProfileDetailPresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public ProfileDetailActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<ProfileDetailPresenter> presenterProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<ProfileDetailActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<ProfileDetailPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new ProfileDetailActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(ProfileDetailActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Set last, after presenter. Both static setters write plain fields, so either can be called
    // on its own to replace a single value.
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectPresenter(ProfileDetailActivity instance,
      ProfileDetailPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(ProfileDetailActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
