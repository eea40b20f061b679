/*
 * Builds HomePresenter objects for Dagger: get passes the blog and app endpoints to the
 * constructor, then sets userHolder by field injection through HomePresenter_MembersInjector. The
 * providers are queried on every get call, so any sharing of instances is decided by them.
 */
package com.dalredex.patient.ui.home;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;
import com.dalredex.patient.shareddata.endpoints.BlogEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomePresenter_Factory implements Factory<HomePresenter> {
    private final Provider<BlogEndPoint> apiProvider;
    private final Provider<AppEndPoint> mApiProvider;
    private final Provider<UserHolder> userHolderProvider;

    public HomePresenter_Factory(Provider<BlogEndPoint> apiProvider, Provider<AppEndPoint> mApiProvider, Provider<UserHolder> userHolderProvider) {
        this.apiProvider = apiProvider;
        this.mApiProvider = mApiProvider;
        this.userHolderProvider = userHolderProvider;
    }

    public HomePresenter get() {
        // userHolder is assigned only after the constructor returns, so code running inside the
        // HomePresenter constructor sees it unset.
        HomePresenter instance = newInstance(this.apiProvider.get(), this.mApiProvider.get());
        HomePresenter_MembersInjector.injectUserHolder(instance, this.userHolderProvider.get());
        return instance;
    }

    public static HomePresenter_Factory create(Provider<BlogEndPoint> apiProvider, Provider<AppEndPoint> mApiProvider, Provider<UserHolder> userHolderProvider) {
        return new HomePresenter_Factory(apiProvider, mApiProvider, userHolderProvider);
    }

    /**
     * Constructor-only path; callers that use it must inject userHolder themselves.
     */
    public static HomePresenter newInstance(BlogEndPoint api, AppEndPoint mApi) {
        return new HomePresenter(api, mApi);
    }
}
