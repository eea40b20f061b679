/*
 * Supplies the OkHttpClient that RetrofitModule.provideBlogClient builds; get() delegates to a
 * static method that rejects a null client with a NullPointerException.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvideBlogClientFactory implements Factory<OkHttpClient> {
    private final RetrofitModule module;

    public RetrofitModule_ProvideBlogClientFactory(RetrofitModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return provideBlogClient(module);
    }

    public static RetrofitModule_ProvideBlogClientFactory create(RetrofitModule module) {
        return new RetrofitModule_ProvideBlogClientFactory(module);
    }

    /**
     * The static form lets callers obtain the client straight from a module instance without
     * creating a factory.
     */
    public static OkHttpClient provideBlogClient(RetrofitModule instance) {
        return Preconditions.checkNotNull(instance.provideBlogClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
