/*
 * Fills the injectable fields of an AddMemberCodeActivity with a MembershipPresenter and two
 * UserHolder values. One holder goes to the field declared by the base activity and the other to
 * the activity's own field. The presenter type is the same one MembershipActivity receives.
 */
package com.dalredex.patient.ui.membershipcode.addmembershipcode;

import com.dalredex.patient.commons.PreferenceHolders.UserHolder;
import com.dalredex.patient.ui.base.BaseActivity_MembersInjector;
import com.dalredex.patient.ui.membershipcode.MembershipPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddMemberCodeActivity_MembersInjector implements MembersInjector<AddMemberCodeActivity> {
  /**
   * Kept separate from userHolderProvider even though both have the same type: this one feeds only
   * the base activity's field.
   */
  private final Provider<UserHolder> baseUserHolderProvider;

  private final Provider<MembershipPresenter> presenterProvider;

  private final Provider<UserHolder> userHolderProvider;

  /**
   * Both holder providers have the same type, so passing them in swapped order still compiles but
   * routes each value to the other field.
   */
  public AddMemberCodeActivity_MembersInjector(Provider<UserHolder> baseUserHolderProvider,
      Provider<MembershipPresenter> presenterProvider, Provider<UserHolder> userHolderProvider) {
    this.baseUserHolderProvider = baseUserHolderProvider;
    this.presenterProvider = presenterProvider;
    this.userHolderProvider = userHolderProvider;
  }

  public static MembersInjector<AddMemberCodeActivity> create(
      Provider<UserHolder> baseUserHolderProvider, Provider<MembershipPresenter> presenterProvider,
      Provider<UserHolder> userHolderProvider) {
    return new AddMemberCodeActivity_MembersInjector(baseUserHolderProvider, presenterProvider, userHolderProvider);
  }

  @Override
  public void injectMembers(AddMemberCodeActivity instance) {
    BaseActivity_MembersInjector.injectBaseUserHolder(instance, baseUserHolderProvider.get());
    injectPresenter(instance, presenterProvider.get());
    // Calls get() a second time for a UserHolder, so the activity holds two different holder
    // objects unless the providers are scoped to return one.
    injectUserHolder(instance, userHolderProvider.get());
  }

  public static void injectPresenter(AddMemberCodeActivity instance,
      MembershipPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * Static, so it can run without an injector instance; it only assigns the field and makes no
   * null check.
   */
  public static void injectUserHolder(AddMemberCodeActivity instance,
      UserHolder userHolder) {
    instance.userHolder = userHolder;
  }
}
