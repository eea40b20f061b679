/*
 * Fills a BookSessionActivity's fields after the activity is created. injectMembers sets the base
 * activity's user holder, then the AvailableSlotsPresenter, then the activity's own user holder.
 * Each value comes from a separate provider.
 */
package com.dalredex.patient.ui.appointment.booksession;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookSessionActivity_MembersInjector implements MembersInjector<BookSessionActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<AvailableSlotsPresenter> presenterProvider;

  /**
   * Has the same type as baseUserHolderProvider but fills a different field, userholder on
   * BookSessionActivity. Whether both fields end up with the same object depends on how UserHolder
   * is bound, not on this class.
   */
  private final Provider<UserHolder> userholderProvider;

  public BookSessionActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AvailableSlotsPresenter> presenterProvider,
      Provider<UserHolder> userholderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userholderProvider = userholderProvider;
  }

  public static MembersInjector<BookSessionActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<AvailableSlotsPresenter> presenterProvider,
      Provider<UserHolder> userholderProvider) {
    return new BookSessionActivity_MembersInjector(
        baseUserHolderProvider, presenterProvider, userholderProvider);
  }

  /**
   * Each provider is asked once per call, in field order: base field, presenter, own user holder.
   * Calling this twice replaces all three fields with fresh provider results.
   */
  @Override
  public void injectMembers(BookSessionActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(
        instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectUserholder(instance, userholderProvider.get());
  }

  public static void injectPresenter(
      BookSessionActivity instance, AvailableSlotsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserholder(BookSessionActivity instance, UserHolder userholder) {
    instance.userholder = userholder;
  }
}
