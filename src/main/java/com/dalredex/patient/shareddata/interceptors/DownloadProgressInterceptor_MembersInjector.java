/*
 * Fills the event-bus field of a DownloadProgressInterceptor after the object exists. Each
 * injectMembers call pulls one SimpleEventBus from the held provider and writes it straight into
 * the interceptor's field.
 */
package com.dalredex.patient.shareddata.interceptors;

import com.dalredex.patient.shareddata.eventbus.SimpleEventBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadProgressInterceptor_MembersInjector implements MembersInjector<DownloadProgressInterceptor> {
  private final Provider<SimpleEventBus> mEventBusProvider;

  public DownloadProgressInterceptor_MembersInjector(Provider<SimpleEventBus> mEventBusProvider) {
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<DownloadProgressInterceptor> create(Provider<SimpleEventBus> mEventBusProvider) {
    return new DownloadProgressInterceptor_MembersInjector(mEventBusProvider);
  }

  @Override
  public void injectMembers(DownloadProgressInterceptor instance) {
    // The provider is queried on every call, so whether interceptors share one bus depends on how
    // that provider is bound.
    injectMEventBus(instance, mEventBusProvider.get());
  }

  public static void injectMEventBus(DownloadProgressInterceptor instance,
      SimpleEventBus mEventBus) {
    // The static form lets a caller set the field from a bus it already holds, without going
    // through a provider.
    instance.mEventBus = mEventBus;
  }
}
