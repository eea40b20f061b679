package com.dalredex.patient.ui.call.callsummary;

import com.dalredex.patient.ui.addressmanager.AddressManagerPresenter;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeliveryPrivateMedicationFragment_MembersInjector implements MembersInjector<DeliveryPrivateMedicationFragment> {
  private final Provider<AddressManagerPresenter> addressPresenterProvider;
  private final Provider<PreferredPharmacyPresenter> pharmacyPresenterProvider;

  public DeliveryPrivateMedicationFragment_MembersInjector(
      Provider<AddressManagerPresenter> addressPresenterProvider,
      Provider<PreferredPharmacyPresenter> pharmacyPresenterProvider) {
    this.addressPresenterProvider = addressPresenterProvider;
    this.pharmacyPresenterProvider = pharmacyPresenterProvider;
  }

  public static MembersInjector<DeliveryPrivateMedicationFragment> create(
      Provider<AddressManagerPresenter> addressPresenterProvider,
      Provider<PreferredPharmacyPresenter> pharmacyPresenterProvider) {
    return new DeliveryPrivateMedicationFragment_MembersInjector(addressPresenterProvider, pharmacyPresenterProvider);
  }

  @Override
  public void injectMembers(DeliveryPrivateMedicationFragment instance) {
    injectAddressPresenter(instance, addressPresenterProvider.get());
    injectPharmacyPresenter(instance, pharmacyPresenterProvider.get());
  }

  public static void injectAddressPresenter(DeliveryPrivateMedicationFragment instance,
      AddressManagerPresenter addressPresenter) {
    instance.addressPresenter = addressPresenter;
  }

  public static void injectPharmacyPresenter(DeliveryPrivateMedicationFragment instance,
      PreferredPharmacyPresenter pharmacyPresenter) {
    instance.pharmacyPresenter = pharmacyPresenter;
  }
}
