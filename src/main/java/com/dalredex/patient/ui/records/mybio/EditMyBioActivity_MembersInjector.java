/*
 * Fills an EditMyBioActivity's fields: the UserHolder handled by BaseActivity_MembersInjector, an
 * EditMyBioPresenter, and the activity's own userHolder. injectMembers sets the base class field
 * first, then the presenter, then userHolder. The two UserHolder providers are kept apart, so the
 * two fields get whatever each provider returns, which may or may not be the same object.
 */
package com.dalredex.patient.ui.records.mybio;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditMyBioActivity_MembersInjector implements MembersInjector<EditMyBioActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<EditMyBioPresenter> presenterProvider;

  /**
   * Has the same type as baseUserHolderProvider but is a separate provider. It feeds the
   * activity's own userHolder field, not the field set through BaseActivity_MembersInjector.
   */
  private final Provider<UserHolder> userHolderProvider;

  public EditMyBioActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<EditMyBioPresenter> presenterProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<EditMyBioActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<EditMyBioPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new EditMyBioActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(EditMyBioActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectPresenter(EditMyBioActivity instance, EditMyBioPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(EditMyBioActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
