/*
 * Supplies a SimpleEventBus to dependency injection by delegating to
 * DownloadProgressEventModule.provideTokenHolder. A null result becomes a NullPointerException
 * carrying the message below, so null is never handed to consumers.
 */
package com.dalredex.patient.injections.modules;

import com.dalredex.patient.shareddata.eventbus.SimpleEventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DownloadProgressEventModule_ProvideTokenHolderFactory implements Factory<SimpleEventBus> {
  private final DownloadProgressEventModule module;

  public DownloadProgressEventModule_ProvideTokenHolderFactory(DownloadProgressEventModule module) {
    this.module = module;
  }

  @Override
  public SimpleEventBus get() {
    // Each call asks the module again; this class keeps no instance of its own.
    return provideTokenHolder(module);
  }

  public static DownloadProgressEventModule_ProvideTokenHolderFactory create(DownloadProgressEventModule module) {
    return new DownloadProgressEventModule_ProvideTokenHolderFactory(module);
  }

  public static SimpleEventBus provideTokenHolder(DownloadProgressEventModule module) {
    return Preconditions.checkNotNull(module.provideTokenHolder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
