/*
 * Creates SignUpPresenter objects from four dependencies. The app endpoint, a postcode lookup
 * endpoint and a Retrofit instance go to the constructor, and the UserHolder is written into a
 * field afterwards through the presenter's members injector. create wraps the providers in a
 * factory, and newInstance performs only the constructor call with values already resolved.
 */
package com.dalredex.patient.ui.auth.signup;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SignUpPresenter_Factory implements Factory<SignUpPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<IdealPostCodeEndPoint> idealPostApiProvider;

  /**
   * A Retrofit instance handed to the presenter in addition to the postcode endpoint.
   */
  private final Provider<Retrofit> idealRetrofitProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SignUpPresenter_Factory(
      Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider,
      Provider<Retrofit> idealRetrofitProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.idealPostApiProvider = idealPostApiProvider;
    this.idealRetrofitProvider = idealRetrofitProvider;
    this.userHolderProvider = userHolderProvider;
  }

  /**
   * The providers are asked in constructor order. The UserHolder is fetched last and assigned
   * after the constructor has returned, so the constructor cannot see it.
   */
  @Override
  public SignUpPresenter get() {
    SignUpPresenter instance =
        newInstance(apiProvider.get(), idealPostApiProvider.get(), idealRetrofitProvider.get());
    SignUpPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SignUpPresenter_Factory create(
      Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider,
      Provider<Retrofit> idealRetrofitProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SignUpPresenter_Factory(
        apiProvider, idealPostApiProvider, idealRetrofitProvider, userHolderProvider);
  }

  public static SignUpPresenter newInstance(
      AppEndPoint api, IdealPostCodeEndPoint idealPostApi, Retrofit idealRetrofit) {
    return new SignUpPresenter(api, idealPostApi, idealRetrofit);
  }
}
