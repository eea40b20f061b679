/*
 * Produces DiscountCodePresenter objects for Dagger in two steps. It constructs the presenter with
 * an AppEndPoint, then assigns its userHolder field through DiscountCodePresenter_MembersInjector.
 * Holding providers rather than values delays resolving both dependencies until get() runs.
 */
package com.dalredex.patient.ui.appointment.confirmappointment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiscountCodePresenter_Factory implements Factory<DiscountCodePresenter> {
    private final Provider<AppEndPoint> apiProvider;

    private final Provider<UserHolder> userHolderProvider;

    public DiscountCodePresenter_Factory(Provider<AppEndPoint> apiProvider,
                                         Provider<UserHolder> userHolderProvider) {
        this.apiProvider = apiProvider;
        this.userHolderProvider = userHolderProvider;
    }

    @Override
    public DiscountCodePresenter get() {
        // The endpoint is resolved first because it is a constructor argument, and the presenter
        // cannot exist without it.
        DiscountCodePresenter instance = newInstance(apiProvider.get());
        // Until this line the presenter's userHolder is unset, so the constructor must not depend
        // on it.
        DiscountCodePresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
        return instance;
    }

    public static DiscountCodePresenter_Factory create(Provider<AppEndPoint> apiProvider,
                                                       Provider<UserHolder> userHolderProvider) {
        return new DiscountCodePresenter_Factory(apiProvider, userHolderProvider);
    }

    /**
     * Builds the presenter without a userHolder, so callers that use it alone need to inject that
     * field themselves.
     */
    public static DiscountCodePresenter newInstance(AppEndPoint api) {
        return new DiscountCodePresenter(api);
    }
}
