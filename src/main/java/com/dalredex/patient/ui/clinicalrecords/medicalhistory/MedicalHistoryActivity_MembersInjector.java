/*
 * Fills the two injected fields of a MedicalHistoryActivity. injectMembers takes the user holder
 * and the medical history presenter from their providers, once each per call, and writes the user
 * holder first through the base activity's injector. injectPresenter sets the presenter field on
 * its own and needs no provider.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MedicalHistoryActivity_MembersInjector implements MembersInjector<MedicalHistoryActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<MedicalHistoryPresenter> presenterProvider;

  public MedicalHistoryActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<MedicalHistoryPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MedicalHistoryActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<MedicalHistoryPresenter> presenterProvider) {
    return new MedicalHistoryActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MedicalHistoryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MedicalHistoryActivity instance,
      MedicalHistoryPresenter presenter) {
    // AddMedicalConditionActivity_MembersInjector writes the same presenter type into
    // AddMedicalConditionActivity.presenter.
    instance.presenter = presenter;
  }
}
