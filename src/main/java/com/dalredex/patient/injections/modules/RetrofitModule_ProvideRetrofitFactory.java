/*
 * Builds a Retrofit by passing the OkHttpClient from the injected provider to
 * RetrofitModule.provideRetrofit, and throws NullPointerException with the message below if that
 * yields null. As with the other Retrofit factories here, the choice of client is fixed when
 * create or the constructor receives its provider.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideRetrofitFactory implements Factory<Retrofit> {
    private final RetrofitModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    public RetrofitModule_ProvideRetrofitFactory(RetrofitModule module,
            Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        // Each get() fetches the client and invokes the module again.
        return provideRetrofit(module, okHttpClientProvider.get());
    }

    public static RetrofitModule_ProvideRetrofitFactory create(RetrofitModule module,
            Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitModule_ProvideRetrofitFactory(module, okHttpClientProvider);
    }

    public static Retrofit provideRetrofit(RetrofitModule instance, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(instance.provideRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
