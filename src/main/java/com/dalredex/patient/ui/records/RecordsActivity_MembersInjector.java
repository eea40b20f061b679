/*
 * Fills four fields of a RecordsActivity from four providers, in order: the base user holder
 * through BaseActivity_MembersInjector, then splashPresenter, presenter and userHolder. Besides
 * its own RecordsPresenter, the activity also receives a SplashPresenter from the splash package.
 * Each provider is read once per injectMembers call, and two separate UserHolder providers feed
 * the base field and the activity's own field.
 */
package com.dalredex.patient.ui.records;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.splash.SplashPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordsActivity_MembersInjector implements MembersInjector<RecordsActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Supplies a presenter type from com.dalredex.patient.ui.splash, so this injector depends on
   * that package as well as on records.
   */
  private final Provider<SplashPresenter> splashPresenterProvider;

  private final Provider<RecordsPresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public RecordsActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SplashPresenter> splashPresenterProvider,
      Provider<RecordsPresenter> presenterProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.splashPresenterProvider = splashPresenterProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<RecordsActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<SplashPresenter> splashPresenterProvider,
      Provider<RecordsPresenter> presenterProvider, Provider<UserHolder> userHolderProvider) {
    return new RecordsActivity_MembersInjector(baseUserHolderProvider, splashPresenterProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(RecordsActivity instance) {
    // Providers are asked in this order, so if the splash and records presenter providers build
    // new objects, the splash presenter is built first. Reordering these lines changes that
    // sequence.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectSplashPresenter(instance, splashPresenterProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Each static setter writes one package-visible field and can be called on its own to replace a
   * single value. No argument is checked for null.
   */
  public static void injectSplashPresenter(RecordsActivity instance,
      SplashPresenter splashPresenter) {
    instance.splashPresenter = splashPresenter;
  }

  public static void injectPresenter(RecordsActivity instance, RecordsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(RecordsActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
