/*
 * Fills a MyDetailActivity's fields: the UserHolder handled by BaseActivity_MembersInjector, the
 * activity's own userHolder, and a MyDetailPresenter. injectMembers sets the base class field
 * first, then userHolder, then the presenter. The two UserHolder values come from separate
 * providers, so they are only the same object if both providers return it.
 */
package com.dalredex.patient.ui.records.mydetail;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyDetailActivity_MembersInjector implements MembersInjector<MyDetailActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Same type as baseUserHolderProvider but a separate provider. It supplies the activity's own
   * userHolder field, not the one set through BaseActivity_MembersInjector.
   */
  private final Provider<UserHolder> userHolderProvider;

  private final Provider<MyDetailPresenter> presenterProvider;

  public MyDetailActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider, Provider<MyDetailPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MyDetailActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider,
      Provider<MyDetailPresenter> presenterProvider) {
    return new MyDetailActivity_MembersInjector(baseUserHolderProvider, userHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MyDetailActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectUserHolder(MyDetailActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  /**
   * Writes the field directly with no null check; the presenter is whatever the provider or caller
   * passes.
   */
  public static void injectPresenter(MyDetailActivity instance, MyDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
