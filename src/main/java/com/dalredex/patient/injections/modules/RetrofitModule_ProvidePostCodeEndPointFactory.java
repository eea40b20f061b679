/*
 * Produces the IdealPostCodeEndPoint by passing a Retrofit from the injected provider to
 * RetrofitModule.providePostCodeEndPoint. The endpoint's configuration follows whichever Retrofit
 * provider is handed to create or the constructor.
 */
package com.dalredex.patient.injections.modules;

import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvidePostCodeEndPointFactory implements Factory<IdealPostCodeEndPoint> {
    private final RetrofitModule module;

    private final Provider<Retrofit> retrofitProvider;

    public RetrofitModule_ProvidePostCodeEndPointFactory(RetrofitModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public IdealPostCodeEndPoint get() {
        // Because Retrofit is resolved on each call, this factory stores nothing between calls.
        return providePostCodeEndPoint(module, retrofitProvider.get());
    }

    public static RetrofitModule_ProvidePostCodeEndPointFactory create(RetrofitModule module,
            Provider<Retrofit> retrofitProvider) {
        return new RetrofitModule_ProvidePostCodeEndPointFactory(module, retrofitProvider);
    }

    public static IdealPostCodeEndPoint providePostCodeEndPoint(RetrofitModule instance,
            Retrofit retrofit) {
        // A null endpoint from the module raises NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providePostCodeEndPoint(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
