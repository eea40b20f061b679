/*
 * Sets two UserHolder fields on a BookSessionReasonActivity. injectMembers fills the base
 * activity's field through BaseActivity_MembersInjector, then the activity's own userHolder
 * through the static injectUserHolder.
 */
package com.dalredex.patient.ui.appointment.booksession;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookSessionReasonActivity_MembersInjector
    implements MembersInjector<BookSessionReasonActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  /**
   * A second provider of the same type. The constructor and create take the base provider first,
   * and because both arguments share a type, mixing up their order would not be caught at compile
   * time.
   */
  private final Provider<UserHolder> userHolderProvider;

  public BookSessionReasonActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<BookSessionReasonActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    return new BookSessionReasonActivity_MembersInjector(baseUserHolderProvider, userHolderProvider);
  }

  /**
   * The base-class field is set first, so by the time the subclass field is written, the inherited
   * one is already filled.
   */
  @Override
  public void injectMembers(BookSessionReasonActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(
        instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectUserHolder(BookSessionReasonActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
