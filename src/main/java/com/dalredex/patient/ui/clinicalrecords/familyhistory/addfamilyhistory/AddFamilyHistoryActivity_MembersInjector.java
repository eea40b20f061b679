/*
 * Fills the fields of an AddFamilyHistoryActivity from three providers that are held since
 * construction. injectMembers calls get on each provider once per call and writes the results in a
 * fixed order: first the user holder through the base activity's injector, then the family history
 * presenter, then the read code presenter. Each static inject method sets one field directly, so a
 * caller can also assign a single dependency without a provider.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddFamilyHistoryActivity_MembersInjector implements MembersInjector<AddFamilyHistoryActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<FamilyHistoryPresenter> presenterProvider;

  private final Provider<ReadCodePresenter> readCodePresenterProvider;

  public AddFamilyHistoryActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FamilyHistoryPresenter> presenterProvider,
      Provider<ReadCodePresenter> readCodePresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.readCodePresenterProvider = readCodePresenterProvider;
  }

  public static MembersInjector<AddFamilyHistoryActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FamilyHistoryPresenter> presenterProvider,
      Provider<ReadCodePresenter> readCodePresenterProvider) {
    return new AddFamilyHistoryActivity_MembersInjector(baseUserHolderProvider, presenterProvider, readCodePresenterProvider);
  }

  @Override
  public void injectMembers(AddFamilyHistoryActivity instance) {
    // The base-class field is written first, through BaseActivity_MembersInjector, so the
    // inherited state is set before this class's own fields.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectReadCodePresenter(instance, readCodePresenterProvider.get());
  }

  public static void injectPresenter(AddFamilyHistoryActivity instance,
      FamilyHistoryPresenter presenter) {
    // This is a direct field write with no checks, so a null presenter is stored as given.
    instance.presenter = presenter;
  }

  public static void injectReadCodePresenter(AddFamilyHistoryActivity instance,
      ReadCodePresenter readCodePresenter) {
    // Calling this again replaces the earlier read code presenter.
    instance.readCodePresenter = readCodePresenter;
  }
}
