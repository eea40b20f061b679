/*
 * Injects a UserHolder into a SearchTherapistPresenter that already exists, asking the provider
 * for a value on each injectMembers call. The static setter is shared with
 * SearchTherapistPresenter_Factory, which calls it right after construction.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchTherapistPresenter_MembersInjector implements MembersInjector<SearchTherapistPresenter> {
    private final Provider<UserHolder> userHolderProvider;

    public SearchTherapistPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
        this.userHolderProvider = userHolderProvider;
    }

    public static MembersInjector<SearchTherapistPresenter> create(
            Provider<UserHolder> userHolderProvider) {
        return new SearchTherapistPresenter_MembersInjector(userHolderProvider);
    }

    @Override
    public void injectMembers(SearchTherapistPresenter instance) {
        // A repeated call on the same presenter overwrites userHolder with the provider's next
        // value.
        injectUserHolder(instance, userHolderProvider.get());
    }

    /**
     * Assigns the field directly, so userHolder must stay non-private and in this package for this
     * to compile.
     */
    public static void injectUserHolder(SearchTherapistPresenter instance, UserHolder userHolder) {
        instance.userHolder = userHolder;
    }
}
