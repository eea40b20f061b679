/*
 * Supplies a constructed GPServiceActivity with its UserHolder and GPServicePresenter from two
 * providers held since construction. injectMembers assigns the user holder through
 * BaseActivity_MembersInjector and then the presenter field via injectPresenter; the same
 * GPServicePresenter type is also injected into the two NHS GP activities in this package.
 */
package com.dalredex.patient.ui.gpservice;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GPServiceActivity_MembersInjector implements MembersInjector<GPServiceActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<GPServicePresenter> presenterProvider;

  public GPServiceActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<GPServicePresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<GPServiceActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<GPServicePresenter> presenterProvider) {
    return new GPServiceActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(GPServiceActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // Runs after the base injection, and each call fetches a presenter from the provider again.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(GPServiceActivity instance, GPServicePresenter presenter) {
    instance.presenter = presenter;
  }
}
