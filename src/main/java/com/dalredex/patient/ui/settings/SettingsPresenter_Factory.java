/*
 * Builds SettingsPresenter objects in two steps. The AppEndPoint goes through the constructor by
 * way of newInstance. The UserHolder field is then set by SettingsPresenter_MembersInjector. Each
 * get call asks both Providers once, while create only stores them.
 */
package com.dalredex.patient.ui.settings;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public SettingsPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public SettingsPresenter get() {
    // Constructor injection has to come first, because the field setter below needs an instance to
    // write into.
    SettingsPresenter instance = newInstance(apiProvider.get());
    SettingsPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static SettingsPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SettingsPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * This only runs the constructor, so a presenter made here has no UserHolder until
   * injectUserHolder is called on it.
   */
  public static SettingsPresenter newInstance(AppEndPoint api) {
    return new SettingsPresenter(api);
  }
}
