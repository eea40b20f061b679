/*
 * Builds EditProfilePresenter objects. get constructs one from an AppEndPoint, then sets its user
 * holder through EditProfilePresenter_MembersInjector. Each provider is read once per call.
 */
package com.dalredex.patient.ui.records;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditProfilePresenter_Factory implements Factory<EditProfilePresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public EditProfilePresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public EditProfilePresenter get() {
    EditProfilePresenter instance = newInstance(apiProvider.get());
    // Runs after construction, so the constructor cannot see a user holder set by this factory.
    EditProfilePresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static EditProfilePresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new EditProfilePresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Leaves userHolder unset. Direct callers must inject it themselves, for example with
   * EditProfilePresenter_MembersInjector.injectUserHolder.
   */
  public static EditProfilePresenter newInstance(AppEndPoint api) {
    return new EditProfilePresenter(api);
  }
}
