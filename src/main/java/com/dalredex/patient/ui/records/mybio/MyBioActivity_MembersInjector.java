/*
 * Fills a MyBioActivity's fields: the UserHolder handled by BaseActivity_MembersInjector, the
 * activity's own userHolder, and an EditMyBioPresenter, the same presenter type that
 * EditMyBioActivity receives. injectMembers sets the base class field first, then userHolder, then
 * the presenter, and calls each provider once.
 */
package com.dalredex.patient.ui.records.mybio;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyBioActivity_MembersInjector implements MembersInjector<MyBioActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Has the same type as baseUserHolderProvider but targets this class's own field. The two
   * providers may return different objects or the same one, depending on how they are bound.
   */
  private final Provider<UserHolder> userHolderProvider;

  private final Provider<EditMyBioPresenter> presenterProvider;

  public MyBioActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider, Provider<EditMyBioPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MyBioActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider,
      Provider<EditMyBioPresenter> presenterProvider) {
    return new MyBioActivity_MembersInjector(baseUserHolderProvider, userHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MyBioActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectUserHolder(MyBioActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  /**
   * Assigns the package-visible field directly with no check, so passing null leaves the activity
   * without a presenter.
   */
  public static void injectPresenter(MyBioActivity instance, EditMyBioPresenter presenter) {
    instance.presenter = presenter;
  }
}
