/*
 * Fills the injectable fields of a SearchTherapistActivity in three steps: the base user holder
 * through BaseActivity_MembersInjector, then presenter, then the activity's own userHolder. Two of
 * the three providers supply UserHolder because the base class and the activity each declare their
 * own field, and they may or may not yield the same object. injectMembers must run before the
 * activity uses presenter or userHolder, since those fields are assigned only here.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchTherapistActivity_MembersInjector implements MembersInjector<SearchTherapistActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<SearchTherapistPresenter> presenterProvider;

  /**
   * Kept separate from baseUserHolderProvider even though both supply UserHolder, because each one
   * feeds a different field.
   */
  private final Provider<UserHolder> userHolderProvider;

  public SearchTherapistActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<SearchTherapistPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<SearchTherapistActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<SearchTherapistPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new SearchTherapistActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(SearchTherapistActivity instance) {
    // Base-class fields are injected before subclass fields, following the class hierarchy from
    // top to bottom.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Static so that a caller can set this one field without building the whole injector.
   */
  public static void injectPresenter(SearchTherapistActivity instance,
      SearchTherapistPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(SearchTherapistActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
