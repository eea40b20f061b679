/*
 * Supplies the OkHttpClient from RetrofitModule.providePostCodeClient, null-checking the result so
 * injection fails immediately with a NullPointerException rather than passing null on.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvidePostCodeClientFactory implements Factory<OkHttpClient> {
    private final RetrofitModule module;

    public RetrofitModule_ProvidePostCodeClientFactory(RetrofitModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        // Every call reaches the module again, so any reuse of a single client must come from the
        // module or an outer scope.
        return providePostCodeClient(module);
    }

    public static RetrofitModule_ProvidePostCodeClientFactory create(RetrofitModule module) {
        return new RetrofitModule_ProvidePostCodeClientFactory(module);
    }

    public static OkHttpClient providePostCodeClient(RetrofitModule instance) {
        return Preconditions.checkNotNull(instance.providePostCodeClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
