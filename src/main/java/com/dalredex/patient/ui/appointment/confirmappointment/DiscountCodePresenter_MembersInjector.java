/*
 * Injects a UserHolder into the userHolder field of a DiscountCodePresenter that is already built,
 * asking the provider each time injectMembers runs. DiscountCodePresenter_Factory calls the same
 * static setter after construction, so both paths assign the field identically.
 */
package com.dalredex.patient.ui.appointment.confirmappointment;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscountCodePresenter_MembersInjector implements MembersInjector<DiscountCodePresenter> {
    private final Provider<UserHolder> userHolderProvider;

    public DiscountCodePresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
        this.userHolderProvider = userHolderProvider;
    }

    public static MembersInjector<DiscountCodePresenter> create(
            Provider<UserHolder> userHolderProvider) {
        return new DiscountCodePresenter_MembersInjector(userHolderProvider);
    }

    @Override
    public void injectMembers(DiscountCodePresenter instance) {
        injectUserHolder(instance, userHolderProvider.get());
    }

    /**
     * Direct field write: userHolder must remain non-private and within this package, and a null
     * argument is stored unchanged.
     */
    public static void injectUserHolder(DiscountCodePresenter instance, UserHolder userHolder) {
        instance.userHolder = userHolder;
    }
}
