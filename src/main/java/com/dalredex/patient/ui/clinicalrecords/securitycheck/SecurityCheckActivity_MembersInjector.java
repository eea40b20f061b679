/*
 * Fills three fields of a SecurityCheckActivity from Dagger providers, in a fixed order: the
 * inherited user holder through BaseActivity_MembersInjector, then the activity's own userHolder,
 * then its presenter. Two separate UserHolder providers are kept, so the base-class field and the
 * subclass field may get the same object or different ones, depending on the bindings behind them.
 */
package com.dalredex.patient.ui.clinicalrecords.securitycheck;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SecurityCheckActivity_MembersInjector implements MembersInjector<SecurityCheckActivity> {
  /**
   * Supplies the field declared on the base activity.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * Supplies the userHolder field declared on SecurityCheckActivity itself, which is distinct from
   * the inherited one.
   */
  private final Provider<UserHolder> userHolderProvider;

  private final Provider<SecurityCheckPresenter> presenterProvider;

  public SecurityCheckActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider, Provider<SecurityCheckPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SecurityCheckActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider,
      Provider<SecurityCheckPresenter> presenterProvider) {
    return new SecurityCheckActivity_MembersInjector(baseUserHolderProvider, userHolderProvider,
        presenterProvider);
  }

  @Override
  public void injectMembers(SecurityCheckActivity instance) {
    // Each provider is asked once per injectMembers call, and base-class state is written first.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectUserHolder(SecurityCheckActivity instance, UserHolder userHolder) {
    // The direct write requires userHolder to be non-private.
    instance.userHolder = userHolder;
  }

  public static void injectPresenter(SecurityCheckActivity instance,
      SecurityCheckPresenter presenter) {
    instance.presenter = presenter;
  }
}
