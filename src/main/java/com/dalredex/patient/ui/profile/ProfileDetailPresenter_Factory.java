/*
 * Builds ProfileDetailPresenter objects from four providers. Three values go to the constructor,
 * and the user holder is set afterwards through ProfileDetailPresenter_MembersInjector. Every get
 * call reads each provider once, in the order api, idealPostApi, idealRetrofit, userHolder.
 */
package com.dalredex.patient.ui.profile;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ProfileDetailPresenter_Factory implements Factory<ProfileDetailPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<IdealPostCodeEndPoint> idealPostApiProvider;

  /**
   * A Retrofit instance that the presenter receives alongside the IdealPostCodeEndPoint, as the
   * third constructor argument.
   */
  private final Provider<Retrofit> idealRetrofitProvider;

  private final Provider<UserHolder> userHolderProvider;

  public ProfileDetailPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider, Provider<Retrofit> idealRetrofitProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.idealPostApiProvider = idealPostApiProvider;
    this.idealRetrofitProvider = idealRetrofitProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public ProfileDetailPresenter get() {
    // Java evaluates the arguments left to right, so apiProvider is asked first. The user holder
    // is assigned only on the next line, so this factory has not set it while the constructor
    // runs.
    ProfileDetailPresenter instance = newInstance(apiProvider.get(), idealPostApiProvider.get(), idealRetrofitProvider.get());
    ProfileDetailPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static ProfileDetailPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider, Provider<Retrofit> idealRetrofitProvider,
      Provider<UserHolder> userHolderProvider) {
    return new ProfileDetailPresenter_Factory(apiProvider, idealPostApiProvider, idealRetrofitProvider, userHolderProvider);
  }

  /**
   * Builds the presenter without a user holder. A caller using this directly must set one
   * afterwards, for example with ProfileDetailPresenter_MembersInjector.injectUserHolder.
   */
  public static ProfileDetailPresenter newInstance(AppEndPoint api,
      IdealPostCodeEndPoint idealPostApi, Retrofit idealRetrofit) {
    return new ProfileDetailPresenter(api, idealPostApi, idealRetrofit);
  }
}
