/*
 * Injects a FaqCategoryActivity: injectMembers takes a UserHolder and a FaqCategoryPresenter from
 * their providers, once each per call, and writes the first through BaseActivity_MembersInjector
 * and the second through the static injectPresenter.
 */
package com.dalredex.patient.ui.faq.faqcategory;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FaqCategoryActivity_MembersInjector implements MembersInjector<FaqCategoryActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<FaqCategoryPresenter> presenterProvider;

  public FaqCategoryActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FaqCategoryPresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FaqCategoryActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<FaqCategoryPresenter> presenterProvider) {
    return new FaqCategoryActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(FaqCategoryActivity instance) {
    // The shared base-field write comes before this screen's own field, so an exception from the
    // first provider leaves presenter untouched.
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Plain assignment with no null check; a null presenter is stored as given.
   */
  public static void injectPresenter(
      FaqCategoryActivity instance, FaqCategoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
