/*
 * Sets the two UserHolder fields of a DisclaimerActivity. injectMembers fills the inherited base
 * field first and then the activity's own userHolder, each from its own provider.
 */
package com.dalredex.patient.ui.appointment.booksession;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DisclaimerActivity_MembersInjector implements MembersInjector<DisclaimerActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<UserHolder> userHolderProvider;

  public DisclaimerActivity_MembersInjector(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<DisclaimerActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<UserHolder> userHolderProvider) {
    return new DisclaimerActivity_MembersInjector(baseUserHolderProvider, userHolderProvider);
  }

  /**
   * The two providers may yield the same or different UserHolder objects; this class only passes
   * along whatever each one returns.
   */
  @Override
  public void injectMembers(DisclaimerActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(
        instance, baseUserHolderProvider.get());
    injectUserHolder(instance, userHolderProvider.get());
  }

  /**
   * Static so the field can be set without an injector; it overwrites any earlier value.
   */
  public static void injectUserHolder(DisclaimerActivity instance, UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
