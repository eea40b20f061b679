/*
 * Fills the injectable fields of a RepeatMedicationActivity from two Dagger providers.
 * injectMembers first sets the inherited user holder through BaseActivity_MembersInjector, then
 * assigns the activity's presenter field. Each call asks both providers again, so whether objects
 * are shared between activities depends on how those providers were bound.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RepeatMedicationActivity_MembersInjector implements MembersInjector<RepeatMedicationActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<RepeatMedicationPresenter> presenterProvider;

  public RepeatMedicationActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<RepeatMedicationPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RepeatMedicationActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<RepeatMedicationPresenter> presenterProvider) {
    return new RepeatMedicationActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(RepeatMedicationActivity instance) {
    // Base-class state is written before the subclass field, so by the time the presenter is
    // assigned the inherited holder is already in place.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(RepeatMedicationActivity instance,
      RepeatMedicationPresenter presenter) {
    // Writes the field directly rather than through a setter, so presenter must stay non-private
    // and visible to this package.
    instance.presenter = presenter;
  }
}
