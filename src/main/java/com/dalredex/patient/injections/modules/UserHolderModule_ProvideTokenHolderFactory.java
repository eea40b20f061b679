/*
 * Provides a UserHolder by calling UserHolderModule.provideTokenHolder and null-checking the
 * result, so a module that returns null fails with a NullPointerException at injection time.
 */
package com.dalredex.patient.injections.modules;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserHolderModule_ProvideTokenHolderFactory implements Factory<UserHolder> {
    private final UserHolderModule module;

    public UserHolderModule_ProvideTokenHolderFactory(UserHolderModule module) {
        this.module = module;
    }

    @Override
    public UserHolder get() {
        // No instance is kept here; whether callers share one UserHolder depends on the module or
        // an enclosing scope.
        return provideTokenHolder(module);
    }

    public static UserHolderModule_ProvideTokenHolderFactory create(UserHolderModule module) {
        return new UserHolderModule_ProvideTokenHolderFactory(module);
    }

    public static UserHolder provideTokenHolder(UserHolderModule instance) {
        return Preconditions.checkNotNull(instance.provideTokenHolder(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
