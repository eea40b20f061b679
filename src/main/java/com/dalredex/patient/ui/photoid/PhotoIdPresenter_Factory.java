/*
 * Builds a PhotoIdPresenter for Dagger: get() constructs it with an AppEndPoint from apiProvider,
 * then fills its user holder field via PhotoIdPresenter_MembersInjector.
 */
package com.dalredex.patient.ui.photoid;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoIdPresenter_Factory implements Factory<PhotoIdPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public PhotoIdPresenter_Factory(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public PhotoIdPresenter get() {
    // Construction comes first. The user holder is a field, not a constructor argument, so this
    // factory assigns it only after the constructor has finished.
    PhotoIdPresenter instance = newInstance(apiProvider.get());
    PhotoIdPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static PhotoIdPresenter_Factory create(
      Provider<AppEndPoint> apiProvider, Provider<UserHolder> userHolderProvider) {
    return new PhotoIdPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Passes only the endpoint and does not set the user holder field.
   */
  public static PhotoIdPresenter newInstance(AppEndPoint api) {
    return new PhotoIdPresenter(api);
  }
}
