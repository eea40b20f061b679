/*
 * Builds AvailableSlotsPresenter instances for Dagger in two steps. get() first constructs the
 * presenter with an AppEndPoint, then sets its userHolder field through the members injector's
 * static helper before returning it. Each get() call asks both providers again, so any sharing of
 * instances depends on those providers.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AvailableSlotsPresenter_Factory implements Factory<AvailableSlotsPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  private final Provider<UserHolder> userHolderProvider;

  public AvailableSlotsPresenter_Factory(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    this.apiProvider = apiProvider;
    this.userHolderProvider = userHolderProvider;
  }

  @Override
  public AvailableSlotsPresenter get() {
    AvailableSlotsPresenter instance = newInstance(apiProvider.get());
    // Field injection runs after construction, so the constructor cannot read userHolder, which
    // stays unset until this line.
    AvailableSlotsPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
    return instance;
  }

  public static AvailableSlotsPresenter_Factory create(Provider<AppEndPoint> apiProvider,
      Provider<UserHolder> userHolderProvider) {
    return new AvailableSlotsPresenter_Factory(apiProvider, userHolderProvider);
  }

  /**
   * A presenter built here has no userHolder until injectUserHolder is called on it.
   */
  public static AvailableSlotsPresenter newInstance(AppEndPoint api) {
    return new AvailableSlotsPresenter(api);
  }
}
