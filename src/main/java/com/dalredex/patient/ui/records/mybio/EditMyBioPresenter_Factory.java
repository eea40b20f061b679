/*
 * Creates EditMyBioPresenter instances. get() passes an AppEndPoint from apiProvider to the
 * constructor, then sets userHolder via EditMyBioPresenter_MembersInjector. Because the field is
 * assigned after the constructor returns, the constructor sees it unset. Every get() builds a new
 * object.
 */
package com.dalredex.patient.ui.records.mybio;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditMyBioPresenter_Factory implements Factory<EditMyBioPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public EditMyBioPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public EditMyBioPresenter get() {
    EditMyBioPresenter instance = newInstance(apiProvider.get());
    EditMyBioPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static EditMyBioPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new EditMyBioPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Only runs the constructor; userHolder stays unset until something calls injectUserHolder.
   */
  public static EditMyBioPresenter newInstance(AppEndPoint api) {
    return new EditMyBioPresenter(api);
  }
}
