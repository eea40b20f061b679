/*
 * Injects a FamilyHistoryActivity in two steps. The base activity's injector sets the inherited
 * UserHolder field first, and then this class's presenter field receives a FamilyHistoryPresenter
 * from its provider. Create builds one injector instance, which can serve any number of
 * activities.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FamilyHistoryActivity_MembersInjector implements MembersInjector<FamilyHistoryActivity> {
  /**
   * Feeds only the inherited UserHolder field, through the base activity's injector.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<FamilyHistoryPresenter> presenterProvider;

  public FamilyHistoryActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FamilyHistoryPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FamilyHistoryActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FamilyHistoryPresenter> presenterProvider) {
    return new FamilyHistoryActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(FamilyHistoryActivity instance) {
    // The base class is injected before the subclass, matching the other activity injectors.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(
      FamilyHistoryActivity instance, FamilyHistoryPresenter presenter) {
    // Direct field write, so presenter must be visible within this package.
    instance.presenter = presenter;
  }
}
