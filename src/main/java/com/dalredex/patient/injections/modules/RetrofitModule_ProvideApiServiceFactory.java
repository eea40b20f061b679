/*
 * Builds the AppEndPoint by passing a Retrofit instance, obtained from the injected provider, to
 * RetrofitModule.provideApiService. The Retrofit dependency is resolved on each get(), so the
 * Retrofit provider this factory was created with decides the endpoint's configuration.
 */
package com.dalredex.patient.injections.modules;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideApiServiceFactory implements Factory<AppEndPoint> {
    private final RetrofitModule module;

    private final Provider<Retrofit> retrofitProvider;

    public RetrofitModule_ProvideApiServiceFactory(RetrofitModule module,
                                                   Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public AppEndPoint get() {
        // The provider is queried on every call, so whether a new or a shared Retrofit is used
        // depends only on how that provider behaves.
        return provideApiService(module, retrofitProvider.get());
    }

    public static RetrofitModule_ProvideApiServiceFactory create(RetrofitModule module,
                                                                 Provider<Retrofit> retrofitProvider) {
        return new RetrofitModule_ProvideApiServiceFactory(module, retrofitProvider);
    }

    public static AppEndPoint provideApiService(RetrofitModule instance,
                                                Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
