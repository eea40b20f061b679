/*
 * Fills four fields of an InAppNotificationActivity. These are a UserHolder for the base activity,
 * its own InAppNotificationPresenter and UserHolder, and a NotificationPresenter stored as
 * notifyPresenter. injectMembers takes each value from the provider given at construction and
 * assigns them in a fixed order, base field first.
 */
package com.dalredex.patient.ui.notification.inappnotification;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.notification.NotificationPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InAppNotificationActivity_MembersInjector implements MembersInjector<InAppNotificationActivity> {
  /**
   * Feeds only the base activity's field; userHolderProvider below feeds the subclass's own field
   * even though both have the same type.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<InAppNotificationPresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  /**
   * Feeds notifyPresenter, a second presenter held next to the InAppNotificationPresenter in
   * presenter.
   */
  private final Provider<NotificationPresenter> notifyPresenterProvider;

  /**
   * The two UserHolder providers share a type, so passing them in the wrong order still compiles
   * but sends each value to the other field.
   */
  public InAppNotificationActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<InAppNotificationPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<NotificationPresenter> notifyPresenterProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
    this.notifyPresenterProvider = notifyPresenterProvider;
  }

  public static MembersInjector<InAppNotificationActivity> create(
      Provider<UserHolder> baseUserHolderProvider,
      Provider<InAppNotificationPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider,
      Provider<NotificationPresenter> notifyPresenterProvider) {
    return new InAppNotificationActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider, notifyPresenterProvider);
  }

  @Override
  public void injectMembers(InAppNotificationActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Calls get() a second time for a UserHolder, so the base field and this field hold separate
    // objects unless the provider returns a shared one.
    injectUserHolder(instance, userHolderProvider.get());
    injectNotifyPresenter(instance, notifyPresenterProvider.get());
  }

  public static void injectPresenter(InAppNotificationActivity instance,
      InAppNotificationPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUserHolder(InAppNotificationActivity instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }

  /**
   * Static, so it can run without an injector instance; it only assigns the field and makes no
   * null check.
   */
  public static void injectNotifyPresenter(InAppNotificationActivity instance,
      NotificationPresenter notifyPresenter) {
    instance.notifyPresenter = notifyPresenter;
  }
}
