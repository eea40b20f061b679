/*
 * Fills three fields of a CallSummaryActivity from their own providers: the inherited base user
 * holder, a DiscountCodePresenter and a CallFeedbackPresenter. injectMembers sets them in that
 * order, using BaseActivity_MembersInjector for the inherited field. The activity thus holds
 * presenters from two other packages, built by whatever providers the caller passes to create.
 */
package com.dalredex.patient.ui.call.callsummary;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.appointment.confirmappointment.DiscountCodePresenter;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallSummaryActivity_MembersInjector implements MembersInjector<CallSummaryActivity> {
  private final Provider<UserHolder> baseUserHolderProvider;
  /**
   * Despite the general name, this supplies a DiscountCodePresenter, which goes into the
   * activity's presenter field.
   */
  private final Provider<DiscountCodePresenter> presenterProvider;
  private final Provider<CallFeedbackPresenter> callFeedbackPresenterProvider;

  public CallSummaryActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider, Provider<DiscountCodePresenter> presenterProvider, Provider<CallFeedbackPresenter> callFeedbackPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.callFeedbackPresenterProvider = callFeedbackPresenterProvider;
  }

  public static MembersInjector<CallSummaryActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<DiscountCodePresenter> presenterProvider, Provider<CallFeedbackPresenter> callFeedbackPresenterProvider) {
    return new CallSummaryActivity_MembersInjector(baseUserHolderProvider, presenterProvider, callFeedbackPresenterProvider);
  }

  @Override
  public void injectMembers(CallSummaryActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Each field gets its own get() call. If this provider builds a new instance on each call,
    // this presenter is not shared with any CallFeedbackActivity.
    injectCallFeedbackPresenter(instance, callFeedbackPresenterProvider.get());
  }

  public static void injectPresenter(CallSummaryActivity instance,
      DiscountCodePresenter presenter) {
  	instance.presenter = presenter;
  }

	public static void injectCallFeedbackPresenter(CallSummaryActivity instance,
																								 CallFeedbackPresenter callFeedbackPresenter) {
		instance.callFeedbackPresenter = callFeedbackPresenter;
	}
}
