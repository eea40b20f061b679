/*
 * Turns an OkHttpClient from the injected provider into a Retrofit via
 * RetrofitModule.providePostCodeRetrofit and rejects a null result. Its output is a Retrofit, so
 * an instance of this class can serve as the Provider<Retrofit> that the endpoint factories take.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvidePostCodeRetrofitFactory implements Factory<Retrofit> {
    private final RetrofitModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    public RetrofitModule_ProvidePostCodeRetrofitFactory(RetrofitModule module,
            Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        // The client is requested anew on every get(); any scoping lives in the provider.
        return providePostCodeRetrofit(module, okHttpClientProvider.get());
    }

    public static RetrofitModule_ProvidePostCodeRetrofitFactory create(RetrofitModule module,
            Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitModule_ProvidePostCodeRetrofitFactory(module, okHttpClientProvider);
    }

    public static Retrofit providePostCodeRetrofit(RetrofitModule instance, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(instance.providePostCodeRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
