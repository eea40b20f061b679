/*
 * Fills the dependency fields of a HomeActivity that already exists, taking each value from a
 * Dagger Provider at the moment of injection. injectMembers sets the base-class user holder first
 * through BaseActivity_MembersInjector, then the activity's own userHolder and mPresenter through
 * the static setters below.
 */
package com.dalredex.patient.ui.home;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
    private final Provider<UserHolder> baseUserHolderProvider;
    /**
     * Kept apart from baseUserHolderProvider because the base class and the subclass each have
     * their own field; whether both yield the same object depends on the bindings.
     */
    private final Provider<UserHolder> userHolderProvider;
    private final Provider<HomePresenter> mPresenterProvider;

    public HomeActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider, Provider<HomePresenter> mPresenterProvider) {
        this.baseUserHolderProvider = baseUserHolderProvider;
        this.userHolderProvider = userHolderProvider;
        this.mPresenterProvider = mPresenterProvider;
    }

    public void injectMembers(HomeActivity instance) {
        BaseActivity_MembersInjector.injectBaseUserHolder(instance, this.baseUserHolderProvider.get());
        injectUserHolder(instance, this.userHolderProvider.get());
        injectMPresenter(instance, this.mPresenterProvider.get());
    }

    public static MembersInjector<HomeActivity> create(Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider, Provider<HomePresenter> mPresenterProvider) {
        return new HomeActivity_MembersInjector(baseUserHolderProvider, userHolderProvider, mPresenterProvider);
    }

    /**
     * Static so other code can set the field without building an injector; it writes the field
     * directly.
     */
    public static void injectUserHolder(HomeActivity instance, UserHolder userHolder) {
        instance.userHolder = userHolder;
    }

    public static void injectMPresenter(HomeActivity instance, HomePresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }
}
