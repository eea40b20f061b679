/*
 * Fills the two injected fields of a CallFeedbackActivity from the providers given at
 * construction. injectMembers first sets the inherited base user holder through
 * BaseActivity_MembersInjector, then the presenter. Each call asks each provider for a value
 * again, so whether the same presenter comes back depends on the provider passed in.
 */
package com.dalredex.patient.ui.call.callFeedback;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallFeedbackActivity_MembersInjector implements MembersInjector<CallFeedbackActivity> {
    private final Provider<UserHolder> baseUserHolderProvider;
    private final Provider<CallFeedbackPresenter> mPresenterProvider;

    public CallFeedbackActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
                                                Provider<CallFeedbackPresenter> mPresenterProvider) {
        this.baseUserHolderProvider = baseUserHolderProvider;
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<CallFeedbackActivity> create(
            Provider<UserHolder> baseUserHolderProvider,
            Provider<CallFeedbackPresenter> mPresenterProvider) {
        return new CallFeedbackActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
    }

    @Override
    public void injectMembers(CallFeedbackActivity instance) {
        BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
        // Runs after the base field is set, so the inherited field is filled before the subclass
        // field.
        injectMPresenter(instance, mPresenterProvider.get());
    }

    /**
     * Static, so it can set the presenter without an injector instance or a provider.
     */
    public static void injectMPresenter(CallFeedbackActivity instance, CallFeedbackPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }
}
