/*
 * Fills the two injected fields of a DownloadPreviewActivity: the user holder, written through
 * BaseActivity_MembersInjector, and the activity's own presenter. injectMembers reads each
 * provider once per call and writes the base field before the subclass field.
 */
package com.dalredex.patient.ui.downloads.downloadpreview;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadPreviewActivity_MembersInjector
    implements MembersInjector<DownloadPreviewActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<DownloadPreviewPresenter> mPresenterProvider;

  public DownloadPreviewActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<DownloadPreviewPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<DownloadPreviewActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<DownloadPreviewPresenter> mPresenterProvider) {
    return new DownloadPreviewActivity_MembersInjector(baseUserHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(DownloadPreviewActivity instance) {
    // The base-class field goes first, the same order the other activity injectors use; if this
    // provider throws, injection stops before mPresenter is set.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Static, so a presenter the caller already holds can be written without a provider.
   */
  public static void injectMPresenter(
      DownloadPreviewActivity instance, DownloadPreviewPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
