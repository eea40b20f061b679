/*
 * Fills the injectable fields of an AddTestInvestigationActivity: first the inherited user holder
 * through BaseActivity_MembersInjector, then a presenter of type TestInvestigationPresenter. That
 * is the same presenter type TestInvestigationActivity_MembersInjector injects. Whether both
 * screens get one shared presenter object depends on the binding behind presenterProvider, since
 * each injectMembers call asks it for a value.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTestInvestigationActivity_MembersInjector implements MembersInjector<AddTestInvestigationActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<TestInvestigationPresenter> presenterProvider;

  public AddTestInvestigationActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<TestInvestigationPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddTestInvestigationActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<TestInvestigationPresenter> presenterProvider) {
    return new AddTestInvestigationActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AddTestInvestigationActivity instance) {
    // Base-class state is set before the subclass's own field.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AddTestInvestigationActivity instance,
      TestInvestigationPresenter presenter) {
    // A direct field write, so presenter must stay non-private.
    instance.presenter = presenter;
  }
}
