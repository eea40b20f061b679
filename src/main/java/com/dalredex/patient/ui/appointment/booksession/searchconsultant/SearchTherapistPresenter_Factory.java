/*
 * Supplies SearchTherapistPresenter objects to Dagger by constructing each one with an AppEndPoint
 * and then setting its userHolder field through SearchTherapistPresenter_MembersInjector. create()
 * only wraps the two providers. Nothing is resolved until get() is called, and each get() returns
 * a newly constructed presenter.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchTherapistPresenter_Factory implements Factory<SearchTherapistPresenter> {
    private final Provider<AppEndPoint> apiProvider;

    private final Provider<UserHolder> userHolderProvider;

    public SearchTherapistPresenter_Factory(Provider<AppEndPoint> apiProvider,
                                            Provider<UserHolder> userHolderProvider) {
        this.apiProvider = apiProvider;
        this.userHolderProvider = userHolderProvider;
    }

    @Override
    public SearchTherapistPresenter get() {
        SearchTherapistPresenter instance = newInstance(apiProvider.get());
        // Reuses the members injector's static setter, so the factory and injectMembers set the
        // field the same way; until this line userHolder is unset.
        SearchTherapistPresenter_MembersInjector.injectUserHolder(instance, userHolderProvider.get());
        return instance;
    }

    public static SearchTherapistPresenter_Factory create(Provider<AppEndPoint> apiProvider,
                                                          Provider<UserHolder> userHolderProvider) {
        return new SearchTherapistPresenter_Factory(apiProvider, userHolderProvider);
    }

    /**
     * A presenter built only through this constructor path has no userHolder until
     * injectUserHolder is called on it.
     */
    public static SearchTherapistPresenter newInstance(AppEndPoint api) {
        return new SearchTherapistPresenter(api);
    }
}
