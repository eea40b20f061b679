/*
 * Sets the userHolder field on a HomePresenter that already exists, drawing a value from its
 * Provider on each injectMembers call.
 */
package com.dalredex.patient.ui.home;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomePresenter_MembersInjector implements MembersInjector<HomePresenter> {
    private final Provider<UserHolder> userHolderProvider;

    public HomePresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
        this.userHolderProvider = userHolderProvider;
    }

    public void injectMembers(HomePresenter instance) {
        injectUserHolder(instance, this.userHolderProvider.get());
    }

    public static MembersInjector<HomePresenter> create(Provider<UserHolder> userHolderProvider) {
        return new HomePresenter_MembersInjector(userHolderProvider);
    }

    /**
     * Shared with HomePresenter_Factory, which calls it right after constructing a presenter, so
     * both creation paths assign the field the same way.
     */
    public static void injectUserHolder(HomePresenter instance, UserHolder userHolder) {
        instance.userHolder = userHolder;
    }
}
