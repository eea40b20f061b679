/*
 * Fills the injectable fields of a TestInvestigationActivity: first the inherited user holder
 * through BaseActivity_MembersInjector, then its TestInvestigationPresenter. It injects the same
 * presenter type as AddTestInvestigationActivity_MembersInjector, and each injectMembers call asks
 * presenterProvider again, so any sharing between the two activities comes from the provider's
 * binding.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TestInvestigationActivity_MembersInjector implements MembersInjector<TestInvestigationActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<TestInvestigationPresenter> presenterProvider;

  public TestInvestigationActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<TestInvestigationPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TestInvestigationActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<TestInvestigationPresenter> presenterProvider) {
    return new TestInvestigationActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(TestInvestigationActivity instance) {
    // Inherited fields are written first, then the presenter.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(TestInvestigationActivity instance,
      TestInvestigationPresenter presenter) {
    // A direct field write, so presenter must stay non-private.
    instance.presenter = presenter;
  }
}
