/*
 * Returns the OkHttpClient built by RetrofitModule.provideHttpLogging, throwing
 * NullPointerException with the message below if the module yields null.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvideHttpLoggingFactory implements Factory<OkHttpClient> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideHttpLoggingFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // No caching happens here; repeated get() calls reach the module method each time.
    return provideHttpLogging(module);
  }

  public static RetrofitModule_ProvideHttpLoggingFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideHttpLoggingFactory(module);
  }

  public static OkHttpClient provideHttpLogging(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideHttpLogging(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
