/*
 * Sets the injected fields of a PhotoIdActivity from two Dagger providers. injectMembers fetches
 * one value from each and writes the base-class user holder through BaseActivity_MembersInjector
 * before the activity's mPresenter field.
 */
package com.dalredex.patient.ui.photoid;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoIdActivity_MembersInjector implements MembersInjector<PhotoIdActivity> {
  /**
   * Feeds the field declared on the base activity rather than one on PhotoIdActivity.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<PhotoIdPresenter> mPresenterProvider;

  public PhotoIdActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider, Provider<PhotoIdPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<PhotoIdActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<PhotoIdPresenter> mPresenterProvider) {
    return new PhotoIdActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(PhotoIdActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Assigns the given presenter as is, without calling the provider, so it can be used apart from
   * injectMembers.
   */
  public static void injectMPresenter(PhotoIdActivity instance, PhotoIdPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
