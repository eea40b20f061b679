/*
 * Exposes RetrofitModule.provideOkHttpWithoutInterceptor as an OkHttpClient provider, which lets
 * it be passed wherever the other factories here take a Provider<OkHttpClient>.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvideOkHttpWithoutInterceptorFactory implements Factory<OkHttpClient> {
    private final RetrofitModule module;

    public RetrofitModule_ProvideOkHttpWithoutInterceptorFactory(RetrofitModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return provideOkHttpWithoutInterceptor(module);
    }

    public static RetrofitModule_ProvideOkHttpWithoutInterceptorFactory create(RetrofitModule module) {
        return new RetrofitModule_ProvideOkHttpWithoutInterceptorFactory(module);
    }

    public static OkHttpClient provideOkHttpWithoutInterceptor(RetrofitModule instance) {
        // A null client is rejected here with NullPointerException, before any Retrofit built from
        // it could receive it.
        return Preconditions.checkNotNull(instance.provideOkHttpWithoutInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
