/*
 * Builds AddressManagerPresenter objects in two steps: the constructor takes the app endpoint, the
 * postcode endpoint and a Retrofit instance, and afterwards the user holder is set as a field.
 * get() draws one value from each of the four providers and returns a new presenter each time.
 * Because the holder is assigned after construction, the presenter's constructor cannot rely on
 * it.
 */
package com.dalredex.patient.ui.addressmanager;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AddressManagerPresenter_Factory implements Factory<AddressManagerPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<IdealPostCodeEndPoint> idealPostApiProvider;

  private final Provider<Retrofit> idealRetrofitProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AddressManagerPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<IdealPostCodeEndPoint> idealPostApiProvider,
      Provider<Retrofit> idealRetrofitProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.idealPostApiProvider = idealPostApiProvider;
    this.idealRetrofitProvider = idealRetrofitProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public AddressManagerPresenter get() {
    // Constructor arguments come from the first three providers in declaration order;
    // userHolderProvider is consulted only after the object exists.
    AddressManagerPresenter instance = newInstance(apiProvider.get(), idealPostApiProvider.get(), idealRetrofitProvider.get());
    AddressManagerPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static AddressManagerPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<IdealPostCodeEndPoint> idealPostApiProvider,
      Provider<Retrofit> idealRetrofitProvider, Provider<UserHolder> userHolderProvider) {
    return new AddressManagerPresenter_Factory(apiProvider, idealPostApiProvider, idealRetrofitProvider, userHolderProvider);
  }

  /**
   * Only constructs; a presenter made here alone has no user holder from this class until
   * injectUserHolder is called on it.
   */
  public static AddressManagerPresenter newInstance(AppEndPoint apiEndPoint,
      IdealPostCodeEndPoint idealPostCodeEndPoint, Retrofit idealApi) {
    return new AddressManagerPresenter(apiEndPoint, idealPostCodeEndPoint, idealApi);
  }
}
