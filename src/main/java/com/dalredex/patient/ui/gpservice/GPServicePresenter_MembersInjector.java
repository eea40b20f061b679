/*
 * Writes a UserHolder into the userHolder field of an existing GPServicePresenter. injectMembers
 * pulls the value from the stored provider and delegates to the static injectUserHolder, which
 * GPServicePresenter_Factory calls directly after constructing a presenter.
 */
package com.dalredex.patient.ui.gpservice;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GPServicePresenter_MembersInjector implements MembersInjector<GPServicePresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public GPServicePresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<GPServicePresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new GPServicePresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(GPServicePresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(GPServicePresenter instance, UserHolder userHolder) {
    // Assigns unconditionally, so a null from the provider or a repeated call overwrites the
    // field.
    instance.userHolder = userHolder;
  }
}
