/*
 * Static setters that assign the two presenters to the fragment's public lateinit fields, one
 * method for each field, with no checks. onViewCreated calls both presenters, so both fields must
 * be set before it runs.
 */
package com.dalredex.patient.ui.call.callsummary;

import com.dalredex.patient.ui.addressmanager.AddressManagerPresenter;
import com.dalredex.patient.ui.preferredpharmacy.PreferredPharmacyPresenter;

/** Sets the delivery step's presenters; DaggerNetworkComponent calls it. */
public final class DeliveryPrivateMedicationFragment_MembersInjector {

  public static void injectAddressPresenter(DeliveryPrivateMedicationFragment instance,
      AddressManagerPresenter addressPresenter) {
    instance.addressPresenter = addressPresenter;
  }

  public static void injectPharmacyPresenter(DeliveryPrivateMedicationFragment instance,
      PreferredPharmacyPresenter pharmacyPresenter) {
    instance.pharmacyPresenter = pharmacyPresenter;
  }
}
