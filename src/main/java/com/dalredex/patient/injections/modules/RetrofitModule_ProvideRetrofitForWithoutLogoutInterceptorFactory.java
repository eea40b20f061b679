/*
 * Supplies a Retrofit through RetrofitModule.provideRetrofitForWithoutLogoutInterceptor, using the
 * OkHttpClient that the injected provider returns. It has the same shape as the factory for
 * provideRetrofit but calls a separate module method, so the module decides how the two Retrofit
 * instances differ. The result can feed the AppEndPoint factory for
 * provideApiServiceForWithoutLogoutInterceptor, which takes a Provider<Retrofit>.
 */
package com.dalredex.patient.injections.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideRetrofitForWithoutLogoutInterceptorFactory implements Factory<Retrofit> {
    private final RetrofitModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    public RetrofitModule_ProvideRetrofitForWithoutLogoutInterceptorFactory(RetrofitModule module,
                                                                            Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        // The client is fetched first, then the module is called; an exception from the provider
        // stops the chain before any Retrofit is built.
        return provideRetrofitForWithoutLogoutInterceptor(module, okHttpClientProvider.get());
    }

    public static RetrofitModule_ProvideRetrofitForWithoutLogoutInterceptorFactory create(RetrofitModule module,
                                                                                          Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitModule_ProvideRetrofitForWithoutLogoutInterceptorFactory(module, okHttpClientProvider);
    }

    public static Retrofit provideRetrofitForWithoutLogoutInterceptor(RetrofitModule instance, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(instance.provideRetrofitForWithoutLogoutInterceptor(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
