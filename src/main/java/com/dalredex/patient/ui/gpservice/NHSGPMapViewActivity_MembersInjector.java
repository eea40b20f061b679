/*
 * Injects a constructed NHSGPMapViewActivity with a UserHolder and a GPServicePresenter, the same
 * presenter type used by GPServiceActivity and NHSGpServiceActivity. injectMembers sets the user
 * holder through BaseActivity_MembersInjector, then the presenter field; whether these activities
 * share one presenter object depends on what the provider returns.
 */
package com.dalredex.patient.ui.gpservice;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NHSGPMapViewActivity_MembersInjector implements MembersInjector<NHSGPMapViewActivity> {
  // Passed to the base activity injector instead of being assigned by this class.
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<GPServicePresenter> presenterProvider;

  public NHSGPMapViewActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<GPServicePresenter> presenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NHSGPMapViewActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<GPServicePresenter> presenterProvider) {
    return new NHSGPMapViewActivity_MembersInjector(baseUserHolderProvider, presenterProvider);
  }

  @Override
  public void injectMembers(NHSGPMapViewActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    // Fetched anew on each injectMembers call, so repeated injection reassigns the presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(NHSGPMapViewActivity instance, GPServicePresenter presenter) {
    instance.presenter = presenter;
  }
}
