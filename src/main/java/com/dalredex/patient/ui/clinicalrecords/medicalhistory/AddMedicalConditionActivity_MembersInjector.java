/*
 * Fills the fields of an AddMedicalConditionActivity from three providers. injectMembers calls get
 * on each provider once per call. It writes the user holder first through the base activity's
 * injector, then the read code presenter, then the medical history presenter. The read code
 * presenter type comes from the family history package, so this screen and
 * AddFamilyHistoryActivity take the same presenter class. Whether they share one object depends on
 * how its provider is bound.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddMedicalConditionActivity_MembersInjector implements MembersInjector<AddMedicalConditionActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<ReadCodePresenter> readCodePresenterProvider;

  private final Provider<MedicalHistoryPresenter> presenterProvider;

  public AddMedicalConditionActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<ReadCodePresenter> readCodePresenterProvider,
      Provider<MedicalHistoryPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.readCodePresenterProvider = readCodePresenterProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddMedicalConditionActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<ReadCodePresenter> readCodePresenterProvider,
      Provider<MedicalHistoryPresenter> presenterProvider) {
    return new AddMedicalConditionActivity_MembersInjector(baseUserHolderProvider, readCodePresenterProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AddMedicalConditionActivity instance) {
    // The inherited field is set before the fields this class declares, the same order the other
    // activity injectors here use.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectReadCodePresenter(instance, readCodePresenterProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectReadCodePresenter(AddMedicalConditionActivity instance,
      ReadCodePresenter readCodePresenter) {
    // There is no null check, so whatever the provider returned is stored.
    instance.readCodePresenter = readCodePresenter;
  }

  public static void injectPresenter(AddMedicalConditionActivity instance,
      MedicalHistoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
