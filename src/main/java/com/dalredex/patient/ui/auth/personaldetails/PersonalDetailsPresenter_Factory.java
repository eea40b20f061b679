/*
 * Builds PersonalDetailsPresenter objects for Dagger. An AppEndPoint, an IdealPostCodeEndPoint and
 * a Retrofit instance go through the constructor. The UserHolder is set afterwards through
 * PersonalDetailsPresenter_MembersInjector's field setter.
 */
package com.dalredex.patient.ui.auth.personaldetails;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PersonalDetailsPresenter_Factory implements Factory<PersonalDetailsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<IdealPostCodeEndPoint> idealPostApiProvider;

  /**
   * This Retrofit comes from its own provider and is passed to the constructor next to the
   * IdealPostCodeEndPoint, so it can be bound separately from whatever builds AppEndPoint.
   */
  private final Provider<Retrofit> idealRetrofitProvider;

  private final Provider<UserHolder> userHolderProvider;

  public PersonalDetailsPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider,
      Provider<Retrofit> idealRetrofitProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.idealPostApiProvider = idealPostApiProvider;
    this.idealRetrofitProvider = idealRetrofitProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public PersonalDetailsPresenter get() {
    // Each of the three providers is asked once, in argument order. userHolder stays unset until
    // the following line, so the constructor cannot see it.
    PersonalDetailsPresenter instance = newInstance(apiProvider.get(), idealPostApiProvider.get(), idealRetrofitProvider.get());
    PersonalDetailsPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static PersonalDetailsPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider,
      Provider<Retrofit> idealRetrofitProvider, Provider<UserHolder> userHolderProvider) {
    return new PersonalDetailsPresenter_Factory(apiProvider, idealPostApiProvider, idealRetrofitProvider, userHolderProvider);
  }

  /**
   * Constructs with the three endpoint-related values only; callers using this directly get a
   * presenter whose userHolder is still unset.
   */
  public static PersonalDetailsPresenter newInstance(AppEndPoint api,
      IdealPostCodeEndPoint idealPostCodeApi, Retrofit idealRetrofit) {
    return new PersonalDetailsPresenter(api, idealPostCodeApi, idealRetrofit);
  }
}
