/*
 * Creates ForgotPasswordPresenter objects for Dagger by passing an AppEndPoint from the stored
 * provider to the constructor; nothing is set afterwards.
 */
package com.dalredex.patient.ui.auth.forgotpassword;

import com.dalredex.patient.shareddata.endpoints.AppEndPoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForgotPasswordPresenter_Factory implements Factory<ForgotPasswordPresenter> {
  private final Provider<AppEndPoint> apiProvider;

  public ForgotPasswordPresenter_Factory(Provider<AppEndPoint> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ForgotPasswordPresenter get() {
    // Each get call builds a new presenter with a value newly requested from apiProvider.
    return newInstance(apiProvider.get());
  }

  public static ForgotPasswordPresenter_Factory create(Provider<AppEndPoint> apiProvider) {
    return new ForgotPasswordPresenter_Factory(apiProvider);
  }

  public static ForgotPasswordPresenter newInstance(AppEndPoint api) {
    return new ForgotPasswordPresenter(api);
  }
}
