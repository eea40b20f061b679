/*
 * Fills the injectable fields of an AcuteMedicationIssuedActivity from Dagger providers. It first
 * hands a UserHolder to the base activity's injector for the inherited field, then sets this
 * class's presenter. One injector is built through create, and injectMembers can then be called
 * once per activity. The static injectPresenter sets that single field without going through the
 * providers.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AcuteMedicationIssuedActivity_MembersInjector implements MembersInjector<AcuteMedicationIssuedActivity> {
  /**
   * Supplies the UserHolder for the field that the base activity declares, not for a field of this
   * class.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<AcuteMedicationIssuedPresenter> presenterProvider;

  public AcuteMedicationIssuedActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AcuteMedicationIssuedPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AcuteMedicationIssuedActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AcuteMedicationIssuedPresenter> presenterProvider) {
    return new AcuteMedicationIssuedActivity_MembersInjector(
        baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AcuteMedicationIssuedActivity instance) {
    // The supertype's field is set before the subclass's field, so base-class state is in place
    // when the presenter is assigned.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(
      AcuteMedicationIssuedActivity instance, AcuteMedicationIssuedPresenter presenter) {
    // This is a plain field assignment from another class in the package, so presenter cannot be
    // private in AcuteMedicationIssuedActivity.
    instance.presenter = presenter;
  }
}
