/*
 * Fills five fields of an AddAllergyActivity in a fixed order: the base activity's UserHolder,
 * then this class's api, userHolder, presenter and readCodePresenter. Each value is drawn from its
 * own provider at the moment of injection. Each static inject method assigns one field directly,
 * so none of those fields can be private. The ReadCodePresenter type is imported from the
 * family-history add package, so this activity uses the same presenter type as that screen.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAllergyActivity_MembersInjector implements MembersInjector<AddAllergyActivity> {
  /**
   * Serves only the field inherited from the base activity; userHolderProvider below fills this
   * class's own userHolder field.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<AppEndPoint> apiProvider;

  /**
   * A second UserHolder source with its own get call. Whether the inherited field and this class's
   * field end up holding the same object depends on how UserHolder is bound.
   */
  private final Provider<UserHolder> userHolderProvider;

  private final Provider<AllergyHistoryPresenter> presenterProvider;

  private final Provider<ReadCodePresenter> readCodePresenterProvider;

  public AddAllergyActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<AllergyHistoryPresenter> presenterProvider,
      Provider<ReadCodePresenter> readCodePresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
    this.presenterProvider = presenterProvider;
    this.readCodePresenterProvider = readCodePresenterProvider;
  }

  public static MembersInjector<AddAllergyActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<AllergyHistoryPresenter> presenterProvider,
      Provider<ReadCodePresenter> readCodePresenterProvider) {
    return new AddAllergyActivity_MembersInjector(
        baseUserHolderProvider,
        apiProvider,
        userHolderProvider,
        presenterProvider,
        readCodePresenterProvider);
  }

  @Override
  public void injectMembers(AddAllergyActivity instance) {
    // The base-class field comes first, then the subclass fields in the order they are declared
    // here.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // The api provider is called even though AllergyHistoryPresenter also receives an AppEndPoint
    // through its own factory; the activity keeps its own reference.
    injectApi(instance, apiProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Last step, so when this assignment happens every other injected field is already set.
    injectReadCodePresenter(instance, readCodePresenterProvider.get());
  }

  public static void injectApi(AddAllergyActivity instance, AppEndPoint api) {
    instance.api = api;
  }

  public static void injectUserHolder(AddAllergyActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  public static void injectPresenter(
      AddAllergyActivity instance, AllergyHistoryPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectReadCodePresenter(
      AddAllergyActivity instance, ReadCodePresenter readCodePresenter) {
    instance.readCodePresenter = readCodePresenter;
  }
}
