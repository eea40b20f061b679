/*
 * Creates the BlogEndPoint by giving RetrofitModule.providePostClient the Retrofit returned from
 * the injected provider. The endpoint depends only on that provider and the module. get(), create
 * and the static method are three routes to the same null-checked call.
 */
package com.dalredex.patient.injections.modules;

import com.dalredex.patient.shareddata.endpoints.BlogEndPoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvidePostClientFactory implements Factory<BlogEndPoint> {
    private final RetrofitModule module;

    private final Provider<Retrofit> retrofitProvider;

    public RetrofitModule_ProvidePostClientFactory(RetrofitModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public BlogEndPoint get() {
        // The Retrofit is obtained first and passed in; if the provider throws, the module method
        // is never reached.
        return providePostClient(module, retrofitProvider.get());
    }

    public static RetrofitModule_ProvidePostClientFactory create(RetrofitModule module,
            Provider<Retrofit> retrofitProvider) {
        return new RetrofitModule_ProvidePostClientFactory(module, retrofitProvider);
    }

    public static BlogEndPoint providePostClient(RetrofitModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.providePostClient(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
