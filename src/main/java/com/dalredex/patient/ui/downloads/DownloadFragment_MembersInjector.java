/*
 * Sets the presenter field of a DownloadFragment: injectMembers takes one DownloadPresenter from
 * the provider on each call and passes it to the static injectMPresenter, which callers can also
 * use directly with a presenter they already hold.
 */
package com.dalredex.patient.ui.downloads;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadFragment_MembersInjector implements MembersInjector<DownloadFragment> {
  private final Provider<DownloadPresenter> mPresenterProvider;

  public DownloadFragment_MembersInjector(Provider<DownloadPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<DownloadFragment> create(
      Provider<DownloadPresenter> mPresenterProvider) {
    return new DownloadFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(DownloadFragment instance) {
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Plain assignment with no null check, so a null presenter is stored as given.
   */
  public static void injectMPresenter(DownloadFragment instance, DownloadPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
