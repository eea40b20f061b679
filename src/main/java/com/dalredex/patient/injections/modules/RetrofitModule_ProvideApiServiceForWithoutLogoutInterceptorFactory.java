/*
 * Produces an AppEndPoint through RetrofitModule.provideApiServiceForWithoutLogoutInterceptor,
 * feeding it the Retrofit that the supplied provider returns. It has the same shape as the factory
 * for provideApiService but calls a different module method with its own Retrofit provider, so the
 * module and that provider decide how its endpoint differs.
 */
package com.dalredex.patient.injections.modules;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideApiServiceForWithoutLogoutInterceptorFactory implements Factory<AppEndPoint> {
    private final RetrofitModule module;

    private final Provider<Retrofit> retrofitProvider;

    public RetrofitModule_ProvideApiServiceForWithoutLogoutInterceptorFactory(RetrofitModule module,
                                                                              Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public AppEndPoint get() {
        // The Retrofit is resolved first and then passed to the static method; a failure inside
        // the provider surfaces here before the module method runs.
        return provideApiServiceForWithoutLogoutInterceptor(module, retrofitProvider.get());
    }

    public static RetrofitModule_ProvideApiServiceForWithoutLogoutInterceptorFactory create(RetrofitModule module,
                                                                                           Provider<Retrofit> retrofitProvider) {
        return new RetrofitModule_ProvideApiServiceForWithoutLogoutInterceptorFactory(module, retrofitProvider);
    }

    public static AppEndPoint provideApiServiceForWithoutLogoutInterceptor(RetrofitModule instance,
                                                                           Retrofit retrofit) {
        // A null endpoint from the module becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideApiServiceForWithoutLogoutInterceptor(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
