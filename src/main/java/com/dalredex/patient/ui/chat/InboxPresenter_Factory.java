/*
 * Creates InboxPresenter instances: get() constructs one with an AppEndPoint from apiProvider,
 * then sets its userHolder field through InboxPresenter_MembersInjector before returning it. Both
 * providers are read on every get(), so each call yields a new presenter.
 */
package com.dalredex.patient.ui.chat;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxPresenter_Factory implements Factory<InboxPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public InboxPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public InboxPresenter get() {
    InboxPresenter instance = newInstance(apiProvider.get());
    // Runs before the return, so the caller receives a presenter whose userHolder is already
    // assigned.
    InboxPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static InboxPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new InboxPresenter_Factory(apiProvider, userHolderProvider);
  }

  public static InboxPresenter newInstance(AppEndPoint api) {
    return new InboxPresenter(api);
  }
}
