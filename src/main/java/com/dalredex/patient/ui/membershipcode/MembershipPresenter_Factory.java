/*
 * Builds MembershipPresenter instances. get() constructs a presenter from an AppEndPoint through
 * newInstance, then sets its UserHolder field through the presenter's member injector before
 * returning it.
 */
package com.dalredex.patient.ui.membershipcode;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MembershipPresenter_Factory implements Factory<MembershipPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public MembershipPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public MembershipPresenter get() {
    MembershipPresenter instance = newInstance(apiProvider.get());
    // Field injection comes after the constructor, so userHolder is not yet set while the
    // constructor runs; only the returned object has it.
    MembershipPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static MembershipPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new MembershipPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * Calls the constructor alone, so a presenter made here has no UserHolder until injectUserHolder
   * is applied.
   */
  public static MembershipPresenter newInstance(AppEndPoint api) {
    return new MembershipPresenter(api);
  }
}
