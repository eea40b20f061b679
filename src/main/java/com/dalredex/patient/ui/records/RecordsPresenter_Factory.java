/*
 * Builds RecordsPresenter objects. get constructs one from an AppEndPoint, then sets its user
 * holder through RecordsPresenter_MembersInjector. Each provider is read once per call.
 */
package com.dalredex.patient.ui.records;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordsPresenter_Factory implements Factory<RecordsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public RecordsPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public RecordsPresenter get() {
    RecordsPresenter instance = newInstance(apiProvider.get());
    // Assigned after the constructor has returned, so the constructor cannot depend on a user
    // holder from this factory.
    RecordsPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static RecordsPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new RecordsPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Returns a presenter with userHolder not set by this method. Direct callers must inject it
   * themselves.
   */
  public static RecordsPresenter newInstance(AppEndPoint api) {
    return new RecordsPresenter(api);
  }
}
