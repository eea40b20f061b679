/*
 * Sets the user holder field of a PhotoIdPresenter from a Dagger provider, using one get() result
 * per injectMembers call.
 */
package com.dalredex.patient.ui.photoid;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoIdPresenter_MembersInjector implements MembersInjector<PhotoIdPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public PhotoIdPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<PhotoIdPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new PhotoIdPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(PhotoIdPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * PhotoIdPresenter_Factory.get shares this method and calls it after construction to fill the
   * same field.
   */
  public static void injectUserHolder(PhotoIdPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
