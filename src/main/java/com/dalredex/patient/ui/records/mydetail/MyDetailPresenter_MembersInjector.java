/*
 * Sets the userHolder field of a MyDetailPresenter that already exists, pulling one value from the
 * provider on each injectMembers call. MyDetailPresenter_Factory calls the static injectUserHolder
 * right after construction. So the field is written the same way whether the factory built the
 * presenter or it was passed in.
 */
package com.dalredex.patient.ui.records.mydetail;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyDetailPresenter_MembersInjector implements MembersInjector<MyDetailPresenter> {
  private final Provider<UserHolder> userHolderProvider;

  public MyDetailPresenter_MembersInjector(Provider<UserHolder> userHolderProvider) {
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<MyDetailPresenter> create(
      Provider<UserHolder> userHolderProvider) {
    return new MyDetailPresenter_MembersInjector(userHolderProvider);
  }

  @Override
  public void injectMembers(MyDetailPresenter instance) {
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(MyDetailPresenter instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
