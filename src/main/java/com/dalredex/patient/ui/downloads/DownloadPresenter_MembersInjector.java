/*
 * Sets the userHolder field of an existing DownloadPresenter; injectMembers fetches a UserHolder
 * from the provider on each call, and DownloadPresenter_Factory calls the static injectUserHolder
 * right after construction, so both paths write the field the same way.
 */
package com.dalredex.patient.ui.downloads;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadPresenter_MembersInjector implements MembersInjector<DownloadPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public DownloadPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<DownloadPresenter> create(Provider<UserHolder> userHolderProvider) {
    return new DownloadPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(DownloadPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(DownloadPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
