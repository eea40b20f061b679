/*
 * Chains two steps: the OkHttpClient from the injected provider is handed to
 * RetrofitModule.provideBlogRetrofit, and the resulting Retrofit is null-checked before being
 * returned. Which client the blog Retrofit uses is decided entirely by the provider passed to
 * create or the constructor.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideBlogRetrofitFactory implements Factory<Retrofit> {
    private final RetrofitModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    public RetrofitModule_ProvideBlogRetrofitFactory(RetrofitModule module,
            Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        // The client is fetched on every get(), and no Retrofit is cached here.
        return provideBlogRetrofit(module, okHttpClientProvider.get());
    }

    public static RetrofitModule_ProvideBlogRetrofitFactory create(RetrofitModule module,
            Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitModule_ProvideBlogRetrofitFactory(module, okHttpClientProvider);
    }

    public static Retrofit provideBlogRetrofit(RetrofitModule instance, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(instance.provideBlogRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
