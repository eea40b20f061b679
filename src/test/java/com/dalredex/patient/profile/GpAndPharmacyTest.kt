/*
 * Sets a new patient's GP and preferred pharmacy through the app's search screens and checks each
 * choice on the backend patient record. gpSearch() reaches the empty GP screen and opens the
 * surgery search. A chosen surgery is confirmed in a dialog and handed back with returnResult,
 * screen by screen, to the screen that opened the search. The pharmacy test first posts a default
 * home address so the search can list pharmacies near it. It then searches by name and by
 * postcode, picks the second result and checks that a fresh details form shows it again.
 */
package com.dalredex.patient.profile

import android.view.View
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.gpservice.GPServiceActivity
import com.dalredex.patient.ui.gpservice.NHSGPMapViewActivity
import com.dalredex.patient.ui.gpservice.NHSGpServiceActivity
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyActivity
import com.dalredex.patient.ui.profile.ProfileDetailActivity
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class GpAndPharmacyTest {

    /** The profile's GP screen with no GP yet, and the surgery search it opens. */
    private fun gpSearch(): Pair<GPServiceActivity, NHSGpServiceActivity> {
        val edit = Profile.editProfile()
        Ui.tap(edit, R.id.tvMyGp)
        val gp = Ui.next<GPServiceActivity>()
        // Waits for the no-GP text before tapping the empty view's add button.
        Ui.waitForText(gp, gp.getString(R.string.text_no_gp_service_found_desc))
        Ui.tap(gp, R.id.btnEmptyAddContent)
        val search = Ui.next<NHSGpServiceActivity>()
        return gp to search
    }

    /**
     * Searches the SW1 postcode, waits for a result and opens the map of the results.
     */
    private fun mapOfSw1(search: NHSGpServiceActivity): NHSGPMapViewActivity {
        Ui.type(search, R.id.etSearchGPService, "SW1")
        Ui.waitForText(search, "Pimlico Family Doctors")
        Ui.tap(search, R.id.ivGPServicesMapView)
        return Ui.next()
    }

    @Test
    fun aGpIsSearchedByNameOrPostcodeShownOnTheMapChosenAndSaved() {
        val (gp, search) = gpSearch()
        Ui.type(search, R.id.etSearchGPService, "Nowhere Street")
        // A search that matches nothing shows the empty view.
        Ui.waitUntil("nothing found") { search.findViewById<View>(R.id.llEmptyView).isShown }
        val map = mapOfSw1(search)
        @Suppress("UNCHECKED_CAST")
        val onMap = map.intent.getSerializableExtra(NHSGPMapViewActivity.CURRENT_GPS) as ArrayList<UserSurgery>
        assertEquals(listOf("Westminster Health Centre", "Victoria Medical Practice", "Pimlico Family Doctors"), onMap.map { it.practiceName })
        map.finish()

        Ui.type(search, R.id.etSearchGPService, "victoria")
        // Waits for the Pimlico row to leave the list, so the search has filtered before Victoria
        // is tapped.
        Ui.waitUntil("only Victoria listed") { Profile.rowOrNull(search, R.id.rvGPServices, "Pimlico") == null }
        Profile.tapText(search, "Victoria Medical Practice")
        Profile.tapInDialog(R.id.tvGpConfirm)
        // Once the result returns, the GP screen shows the surgery and the server holds its
        // practice code.
        Ui.returnResult(search, gp)
        Ui.waitUntil("the GP shown") { gp.findViewById<TextView>(R.id.tvGpServiceName).text.toString() == "Victoria Medical Practice" }
        assertEquals("E87009", Profile.onServer()["gp_service"].asJsonObject["practice_code"].asString)
    }

    @Test
    fun theSurgeriesOfASearchStandOnTheMapAndOneIsChosenByItsInfoWindow() {
        val (gp, search) = gpSearch()
        val map = mapOfSw1(search)
        // All three surgeries must be shown as text on the map before one can be tapped.
        Ui.waitUntil("the surgeries on the map") {
            Ui.texts(map).containsAll(listOf("Westminster Health Centre", "Victoria Medical Practice", "Pimlico Family Doctors"))
        }
        // Tapping the surgery's info window opens the confirm dialog, which names it.
        Profile.tapText(map, "Victoria Medical Practice")
        assertEquals("Victoria Medical Practice", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirmGPName).text.toString())
        Profile.tapInDialog(R.id.tvGpConfirm)
        // The result goes back through both screens, the map first and then the search, in the
        // reverse of the order they were opened.
        Ui.returnResult(map, search)
        Ui.returnResult(search, gp)
        Ui.waitUntil("the GP shown") { gp.findViewById<TextView>(R.id.tvGpServiceName).text.toString() == "Victoria Medical Practice" }
        assertEquals("E87009", Profile.onServer()["gp_service"].asJsonObject["practice_code"].asString)
    }

    @Test
    fun aPharmacyIsSearchedNearestFirstByNameOrPostcodeChosenAndShownAgain() {
        val edit = Profile.editProfile()
        // A default home address, posted with the patient's token before the details form opens,
        // for the search to rank pharmacies from.
        val home = JsonObject().apply {
            add("address", JsonObject().apply {
                addProperty("name", "Flat"); addProperty("line1", "1 Piccadilly Gardens"); addProperty("town", "Manchester")
                addProperty("pincode", "M1 1AE"); addProperty("phone", "+447700900123"); addProperty("is_default", true)
            })
        }
        Ui.call("POST", "/api/addresses", home.toString().toRequestBody("application/json".toMediaType()), AppApplication.tokenHolder.token)
        Ui.tap(edit, R.id.tvAllDetails)
        val details = Ui.next<ProfileDetailActivity>()
        // The pharmacy error view showing is taken as the sign that the profile has loaded with no
        // pharmacy set.
        Ui.waitUntil("the profile loaded") { details.findViewById<View>(R.id.tvPharmacyAddressError).isShown }
        Ui.tap(details, R.id.tvPharmacyEdit)
        val search = Ui.next<SearchPreferredPharmacyActivity>()
        // Reads names from the search adapter's list, skipping nulls, so results can be checked
        // before their rows are drawn.
        fun listed() = search.mAdapter.mList.filterNotNull().map { it.name }
        Ui.waitUntil("the pharmacies near the patient") { listed().size == 5 }
        // The two pharmacies nearest the home address come first.
        assertEquals(listOf("Piccadilly Pharmacy", "Northern Quarter Chemist"), listed().take(2))

        Ui.type(search, R.id.etSearchPharmacy, "palace")
        Ui.waitUntil("the pharmacies named so") { listed() == listOf("Palace Chemists") }
        // A partial postcode matches both pharmacies of that area.
        Ui.type(search, R.id.etSearchPharmacy, "M1 1")
        Ui.waitUntil("the pharmacies of the postcode") { listed() == listOf("Piccadilly Pharmacy", "Northern Quarter Chemist") }
        // The list holds child views only for rows that are laid out, so the second row is
        // scrolled into view before rowOrNull can find it.
        search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPharmacy).scrollToPosition(1)
        Ui.waitUntil("the second shown") { Profile.rowOrNull(search, R.id.rvPharmacy, "Northern Quarter Chemist") != null }
        Ui.tap(Profile.rowWith(search, R.id.rvPharmacy, "Northern Quarter Chemist").findViewById(R.id.btnSetCollectionPoint))
        // The chosen pharmacy fills the details form and is held on the server as the patient's
        // organization.
        Ui.returnResult(search, details)
        assertEquals("Northern Quarter Chemist", details.findViewById<TextView>(R.id.tvPharmacyName).text.toString())
        assertEquals("Northern Quarter Chemist", Profile.onServer()["organization"].asJsonObject["name"].asString)

        details.onBackPressed()
        // Waits out the tap throttle before reopening the details form.
        Profile.aSecondLater()
        Ui.tap(edit, R.id.tvAllDetails)
        val again = Ui.next<ProfileDetailActivity>()
        Ui.waitUntil("the pharmacy shown again") {
            again.findViewById<TextView>(R.id.tvPharmacyName).text.toString() == "Northern Quarter Chemist"
        }
    }
}
