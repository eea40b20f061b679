/*
 * Fills three fields of a SigninActivity plus the UserHolder kept by its base activity.
 * injectMembers draws one value from each of the four providers in a fixed order: the base-class
 * holder through the shared base injector, then the sign-in presenter, the splash presenter and
 * the activity's own holder. The three static inject methods each set a single field, for callers
 * that already hold the value.
 */
package com.dalredex.patient.ui.auth.signin;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.splash.SplashPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SigninActivity_MembersInjector implements MembersInjector<SigninActivity> {
  /**
   * Feeds the base activity's field, while userHolderProvider feeds the activity's own field.
   * Whether both yield the same object is decided by whoever supplies the providers.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SigninPresenter> presenterProvider;

  private final Provider<SplashPresenter> splashPresenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SigninActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SigninPresenter> presenterProvider,
      Provider<SplashPresenter> splashPresenterProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.splashPresenterProvider = splashPresenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SigninActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<SigninPresenter> presenterProvider,
      Provider<SplashPresenter> splashPresenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SigninActivity_MembersInjector(
        baseUserHolderProvider, presenterProvider, splashPresenterProvider, userHolderProvider);
  }

  /**
   * The four get calls follow the constructor's parameter order, so the base-class field is set
   * before the subclass fields.
   */
  @Override
  public void injectMembers(SigninActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    instance.presenter = presenterProvider.get();
    instance.splashPresenter = splashPresenterProvider.get();
    instance.userHolder = userHolderProvider.get();
  }

  public static void injectPresenter(
      SigninActivity instance, SigninPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectSplashPresenter(
      SigninActivity instance, SplashPresenter splashPresenter) {
    instance.splashPresenter = splashPresenter;
  }

  public static void injectUserHolder(
      SigninActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
