/*
 * Fills the injectable fields of a SettingsActivity that already exists. injectMembers takes one
 * value from each held Provider. It sets the user holder field declared for the base activity
 * through BaseActivity_MembersInjector, then sets the screen's own presenter field. The create
 * method only wraps the two providers and calls neither of them.
 */
package com.dalredex.patient.ui.settings;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SettingsPresenter> mPresenterProvider;

  public SettingsActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SettingsPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<SettingsPresenter> mPresenterProvider) {
    return new SettingsActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The inherited field is handled by the base class's injector, so this class does not need to
    // know where that field lives; it runs before the presenter assignment.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Static, so the presenter can be set without building an injector. Because this is a direct
   * field write from another class in the package, mPresenter cannot be private.
   */
  public static void injectMPresenter(SettingsActivity instance, SettingsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
