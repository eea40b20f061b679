/*
 * Fills three fields of a VerifyPhoneActivity plus the UserHolder kept by its base activity, using
 * four providers stored at construction. injectMembers sets the base holder through the shared
 * base injector, then the phone-verification presenter, the splash presenter and the activity's
 * own holder, asking each provider once. The static inject methods each set one field and touch
 * nothing else.
 */
package com.dalredex.patient.ui.auth.verifyphone;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.splash.SplashPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerifyPhoneActivity_MembersInjector implements MembersInjector<VerifyPhoneActivity> {
  /**
   * Feeds the base activity's holder, while userHolderProvider feeds the activity's own field.
   * Whether the two give the same object depends on the providers passed in.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<VerifyPhonePresenter> presenterProvider;

  private final Provider<SplashPresenter> splashPresenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  public VerifyPhoneActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<VerifyPhonePresenter> presenterProvider,
      Provider<SplashPresenter> splashPresenterProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.splashPresenterProvider = splashPresenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<VerifyPhoneActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<VerifyPhonePresenter> presenterProvider,
      Provider<SplashPresenter> splashPresenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new VerifyPhoneActivity_MembersInjector(
        baseUserHolderProvider, presenterProvider, splashPresenterProvider, userHolderProvider);
  }

  /**
   * The base field is set before the subclass fields, following the constructor's parameter order.
   */
  @Override
  public void injectMembers(VerifyPhoneActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    instance.presenter = presenterProvider.get();
    instance.splashPresenter = splashPresenterProvider.get();
    instance.userHolder = userHolderProvider.get();
  }

  public static void injectPresenter(VerifyPhoneActivity instance,
      VerifyPhonePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectSplashPresenter(VerifyPhoneActivity instance,
      SplashPresenter splashPresenter) {
    instance.splashPresenter = splashPresenter;
  }

  /**
   * Sets only the activity's own holder, not the one kept by the base activity.
   */
  public static void injectUserHolder(VerifyPhoneActivity instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
