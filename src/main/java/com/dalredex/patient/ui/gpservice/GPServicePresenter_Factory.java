/*
 * Creates GPServicePresenter objects: the AppEndPoint is passed to the constructor, and the
 * UserHolder is written afterwards through GPServicePresenter_MembersInjector.injectUserHolder.
 * newInstance covers only the constructor step, leaving the user holder to a later
 * injectUserHolder call.
 */
package com.dalredex.patient.ui.gpservice;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GPServicePresenter_Factory implements Factory<GPServicePresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public GPServicePresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public GPServicePresenter get() {
    GPServicePresenter instance = newInstance(apiProvider.get());
    // Field injection has to follow construction because the object it writes into only exists
    // once newInstance returns; the constructor therefore never sees this user holder.
    GPServicePresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static GPServicePresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new GPServicePresenter_Factory(apiProvider, userHolderProvider);
  }

  public static GPServicePresenter newInstance(AppEndPoint api) {
    return new GPServicePresenter(api);
  }
}
