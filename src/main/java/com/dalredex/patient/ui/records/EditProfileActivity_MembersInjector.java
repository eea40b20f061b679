/*
 * Fills three fields of an EditProfileActivity: the base user holder through
 * BaseActivity_MembersInjector, then userHolder, then mPresenter. The presenter injected here is a
 * RecordsPresenter, the same type RecordsActivity receives. Two UserHolder providers are held, one
 * for the base field and one for the activity's own field.
 */
package com.dalredex.patient.ui.records;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfileActivity_MembersInjector implements MembersInjector<EditProfileActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<UserHolder> userHolderProvider;

  private final Provider<RecordsPresenter> mPresenterProvider;

  public EditProfileActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<UserHolder> userHolderProvider, Provider<RecordsPresenter> mPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<EditProfileActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider,
      Provider<RecordsPresenter> mPresenterProvider) {
    return new EditProfileActivity_MembersInjector(baseUserHolderProvider, userHolderProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(EditProfileActivity instance) {
    // The order is the base field, then userHolder, then mPresenter. Each provider is read once
    // per call, so injecting again reassigns all three fields.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static void injectUserHolder(EditProfileActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  /**
   * Direct assignment, so mPresenter must stay non-private. A null argument is stored as is.
   */
  public static void injectMPresenter(EditProfileActivity instance,
      RecordsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
