/*
 * Fills a HelpActivity's injectable fields from two providers: one UserHolder for the field
 * handled by BaseActivity_MembersInjector, and one HelpPresenter. injectMembers sets the base
 * class field first and the presenter second. Each injectMembers call asks each provider once, so
 * whether instances are shared depends on the providers passed in.
 */
package com.dalredex.patient.ui.records.help;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HelpActivity_MembersInjector implements MembersInjector<HelpActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<HelpPresenter> presenterProvider;

  public HelpActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<HelpPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HelpActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<HelpPresenter> presenterProvider) {
    return new HelpActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(HelpActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static so other code can set the field without building an injector; it writes the
   * package-visible field directly and does not check for null.
   */
  public static void injectPresenter(HelpActivity instance, HelpPresenter presenter) {
    instance.presenter = presenter;
  }
}
