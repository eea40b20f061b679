/*
 * Manages the patient's addresses through the profile. The helper goes from profile editing
 * through the details screen to the address manager and waits for the existing Home address. One
 * test adds an address by postcode lookup and edits it. It then makes the new address the default
 * by swiping its row right and deletes the old one by swiping left, each step confirmed in a
 * dialog. Finally it checks the server's list and the profile's details. The other test checks
 * that an unknown postcode finds nothing.
 */
package com.dalredex.patient.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.addressmanager.AddAddressActivity
import com.dalredex.patient.ui.addressmanager.AddressManagerActivity
import com.dalredex.patient.ui.profile.ProfileDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class AddressTest {

    private fun manager(): Pair<ProfileDetailActivity, AddressManagerActivity> {
        val edit = Profile.editProfile()
        Ui.tap(edit, R.id.tvAllDetails)
        val details = Ui.next<ProfileDetailActivity>()
        Ui.tap(details, R.id.tvManageAddress)
        val manager = Ui.next<AddressManagerActivity>()
        // The patient already has an address labelled Home, so its appearance shows the list has
        // loaded.
        Ui.waitForText(manager, "Home")
        return details to manager
    }

    @Test
    fun anAddressIsAddedByPostcodeEditedMadeDefaultAndTheOldOneDeleted() {
        val (details, manager) = manager()
        Ui.tap(manager, R.id.ivAddAddress)
        val add = Ui.next<AddAddressActivity>()
        Ui.type(add, R.id.etSearchPostCode, "M1 1AE")
        // The address picker appears only after the postcode lookup returns addresses.
        Ui.waitUntil("the postcode's addresses") { add.findViewById<View>(R.id.rlSelectAddress).isShown }
        Ui.tap(add, R.id.rlSelectAddress)
        // Picking an address fills the form; the town comes from the lookup.
        Profile.tapTextInDialog("2 Piccadilly Gardens Flat 4 ")
        assertEquals("Manchester", add.findViewById<EditText>(R.id.etTownCity).text.toString())
        Ui.type(add, R.id.etLabel, "Work")
        Ui.type(add, R.id.etPhoneNumber, "7700900555")
        Ui.tap(add, R.id.ivAddressSave)
        // The manager sees the result only once it is handed back; it then reloads and lists Work.
        Ui.returnResult(add, manager)
        Ui.waitForText(manager, "Work")

        Ui.tap(Profile.rowWith(manager, R.id.rvSecondaryAddress, "Work").findViewById(R.id.ivAddressEdit))
        val edit = Ui.next<AddAddressActivity>()
        // The edit form opens already filled with the saved address.
        assertEquals("2 Piccadilly Gardens", edit.findViewById<EditText>(R.id.etAddressLineOne).text.toString())
        Ui.type(edit, R.id.etAddressLineThree, "Northern Quarter")
        Ui.tap(edit, R.id.ivAddressSave)
        Ui.returnResult(edit, manager)
        Ui.waitForText(manager, "Northern Quarter")

        Profile.rowWith(manager, R.id.rvSecondaryAddress, "Work").let {
            Profile.swipe(it, toTheRight = true)
            Ui.tap(it.findViewById(R.id.llMakeDefault))
        }
        // Both row actions, make default and delete, ask for confirmation in a dialog.
        Profile.tapInDialog(R.id.deleteCardYes)
        Ui.waitUntil("Work made the default") {
            // Work moves to the primary list with its default label shown, which leaves Home among
            // the secondary addresses.
            Profile.rowOrNull(manager, R.id.rvPrimaryAddress, "Work")?.findViewById<View>(R.id.tvDefaultLabel)?.isShown == true
        }
        Profile.rowWith(manager, R.id.rvSecondaryAddress, "Home").let {
            Profile.swipe(it, toTheRight = false)
            Ui.tap(it.findViewById(R.id.llDeleteAddress))
        }
        Profile.tapInDialog(R.id.deleteCardYes)
        // With Home gone, the secondary list's empty view shows.
        Ui.waitUntil("Home deleted") { manager.findViewById<View>(R.id.llNoSecondaryAddress).isShown }

        val addresses = Profile.listOnServer("/api/addresses")
        assertEquals(1, addresses.size())
        val work = addresses[0].asJsonObject
        assertEquals("Work", work["name"].asString)
        assertTrue(work["is_default"].asBoolean)
        assertEquals("M1 1AE", work["pincode"].asString)

        // Backing out of the manager returns its result to the details screen, which then shows
        // the edited address.
        Ui.returnResult(manager.also { it.onBackPressed() }, details)
        Ui.waitUntil("the profile shows the new address") {
            details.findViewById<TextView>(R.id.tvAddressValue).text.contains("Northern Quarter")
        }
    }

    @Test
    fun anUnknownPostcodeFindsNoAddress() {
        val (_, manager) = manager()
        Ui.tap(manager, R.id.ivAddAddress)
        val add = Ui.next<AddAddressActivity>()
        Ui.type(add, R.id.etSearchPostCode, "ZZ9 9ZZ")
        // An unknown postcode shows the empty view and its message, and the picker stays hidden.
        Ui.waitUntil("no address found") { add.findViewById<View>(R.id.llEmptyView).isShown }
        Ui.waitForText(add, add.getString(R.string.text_no_address_found))
        assertTrue(!add.findViewById<View>(R.id.rlSelectAddress).isShown)
    }
}
