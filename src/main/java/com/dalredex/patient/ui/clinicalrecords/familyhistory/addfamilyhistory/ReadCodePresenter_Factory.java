/*
 * Builds ReadCodePresenter instances. get passes the endpoint from one provider to the
 * constructor, then sets the user holder field from the other provider through
 * ReadCodePresenter_MembersInjector before returning. Each get call asks both providers again and
 * constructs a new presenter.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadCodePresenter_Factory implements Factory<ReadCodePresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public ReadCodePresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public ReadCodePresenter get() {
    // The constructor takes only the endpoint. userHolder is a field, so it stays unset until the
    // next line runs.
    ReadCodePresenter instance = newInstance(apiProvider.get());
    ReadCodePresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static ReadCodePresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new ReadCodePresenter_Factory(apiProvider, userHolderProvider);
  }

  public static ReadCodePresenter newInstance(AppEndPoint api) {
    return new ReadCodePresenter(api);
  }
}
