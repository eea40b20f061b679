/*
 * Injects an AllergyHistoryActivity with two values. The UserHolder goes to the base activity's
 * injector for the inherited field, and the AllergyHistoryPresenter goes into this class's
 * presenter field. The static injectPresenter lets callers set that single field on its own.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllergyHistoryActivity_MembersInjector implements MembersInjector<AllergyHistoryActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<AllergyHistoryPresenter> presenterProvider;

  public AllergyHistoryActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AllergyHistoryPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AllergyHistoryActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AllergyHistoryPresenter> presenterProvider) {
    return new AllergyHistoryActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AllergyHistoryActivity instance) {
    // The inherited field is set first, then the subclass's presenter.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(
      AllergyHistoryActivity instance, AllergyHistoryPresenter presenter) {
    // Plain assignment from another class, so presenter cannot be private in the activity.
    instance.presenter = presenter;
  }
}
