/*
 * Drives the payment-card screens of a new patient through the UI and checks each step against the
 * backend's /api/cards list. cards() opens the card list and waits for its no-payment text, so
 * every test starts with no cards. addCard() opens the add screen and lets fill() type and save.
 * It then confirms the success dialog and hands the result back to the list.
 */
package com.dalredex.patient.profile

import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.paymentcards.cards.CardsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import java.time.YearMonth

@RunWith(AppTestRunner::class)
class CardsTest {

    /**
     * Reaches the card list from a fresh profile hub and waits for the empty-list text before
     * returning it.
     */
    private fun cards(): CardsActivity {
        val hub = Profile.hub()
        Ui.tap(hub, R.id.tvPaymentMethod)
        val cards = Ui.next<CardsActivity>()
        Ui.waitForText(cards, cards.getString(R.string.text_no_payment))
        return cards
    }

    /**
     * Fills every field of the add-card form and taps save. The name and CVV are fixed, and
     * llPriory is tapped before save on every fill.
     */
    private fun fill(add: AddPaymentCardActivity, number: String, expiry: YearMonth) {
        Ui.type(add, R.id.etPaymentCardName, "Pat Ient")
        Ui.type(add, R.id.etPaymentCardNumber, number)
        // Expiry goes in as a two-digit month and then a two-digit year: a monthValue of 3 with
        // year % 100 of 7 types "0307".
        Ui.type(add, R.id.etExpiryMonth, "%02d%02d".format(expiry.monthValue, expiry.year % 100))
        Ui.type(add, R.id.etPaymentCVV, "123")
        Ui.tap(add, R.id.llPriory)
        Ui.tap(add, R.id.btnPaymentSave)
    }

    private fun addCard(cards: CardsActivity, addButton: Int, number: String) {
        Ui.tap(cards, addButton)
        val add = Ui.next<AddPaymentCardActivity>()
        // Held so the wait below can tell the dialog that saving opens from any dialog shown
        // before it.
        val before = ShadowDialog.getLatestDialog()
        fill(add, number, YearMonth.now().plusYears(2))
        // The check compares identity, not equality, so only a new dialog that is showing counts
        // as the save's answer.
        Ui.waitUntil("the card saved") { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        Profile.tapInDialog(R.id.btnSubmit)
        // Hands the add screen's result back to the list, which then shows the new card.
        Ui.returnResult(add, cards)
    }

    /**
     * The signed-in patient's cards as the backend lists them, each as a JSON object.
     */
    private fun cardsOnServer() = Profile.listOnServer("/api/cards").map { it.asJsonObject }

    @Test
    fun cardsAreAddedListedMadeDefaultAndDeleted() {
        val cards = cards()
        addCard(cards, R.id.btnEmptyAddContent, "4242 4242 4242 4242")
        Ui.waitForText(cards, "Visa XXXX XXXX XXXX 4242")
        addCard(cards, R.id.ivAddNewCard, "5555555555554444")
        Ui.waitForText(cards, "MasterCard XXXX XXXX XXXX 4444")
        // In the backend's order, the first card added is the primary one and the second is not.
        assertEquals(listOf(true, false), cardsOnServer().map { it["is_primary"].asBoolean })

        Ui.tap(Profile.rowWith(cards, R.id.rvSavedCards, "4444"))
        Profile.tapInDialog(R.id.MakePrimaryCardYes)
        // single() fails if no card or more than one card is primary, so this also checks that the
        // Visa lost its flag.
        Ui.waitUntil("the MasterCard made the default") { cardsOnServer().single { it["is_primary"].asBoolean }["card_number"].asString.endsWith("4444") }

        Ui.tap(Profile.rowWith(cards, R.id.rvSavedCards, "4242").findViewById(R.id.llCardDelete))
        Profile.tapInDialog(R.id.cancelAppointYes)
        // rowOrNull looks only at the list's current child views, so null means the Visa row is no
        // longer shown.
        Ui.waitUntil("the Visa gone") { Profile.rowOrNull(cards, R.id.rvSavedCards, "4242") == null }
        assertEquals(listOf("XXXX XXXX XXXX 4444"), cardsOnServer().map { it["card_number"].asString })
    }

    @Test
    fun aWrongOrExpiredCardIsRefusedAndACardDeletedElsewhereIsAlreadyGone() {
        val cards = cards()
        Ui.tap(cards, R.id.btnEmptyAddContent)
        val add = Ui.next<AddPaymentCardActivity>()
        // Only the last digit differs from the valid Visa number used elsewhere, and the form
        // refuses it before anything reaches the server.
        fill(add, "4242 4242 4242 4241", YearMonth.now().plusYears(1))
        Ui.waitForText(add, "The card number is not valid")

        // Lets the save button's throttle pass so the second save tap is taken.
        Profile.aSecondLater()
        // In January, last month falls in the previous year, so the year error is expected; in any
        // other month the month error is expected.
        val lastMonth = YearMonth.now().minusMonths(1)
        fill(add, "4242 4242 4242 4242", lastMonth)
        // the app itself refuses a past year and a past month of this year
        Ui.waitForText(add, add.getString(if (lastMonth.year == YearMonth.now().year) R.string.error_month_improper else R.string.error_year_improper))
        // Neither refused form reached the backend.
        assertTrue(cardsOnServer().isEmpty())
        add.finish()

        addCard(cards, R.id.btnEmptyAddContent, "4242424242424242")
        Ui.waitForText(cards, "Visa XXXX XXXX XXXX 4242")
        // Deletes the card on the backend with the patient's token while the app's list still
        // shows it.
        Ui.call("DELETE", "/api/cards/" + cardsOnServer().single()["id"].asString, null, AppApplication.tokenHolder.token)
        Ui.tap(Profile.rowWith(cards, R.id.rvSavedCards, "4242").findViewById(R.id.llCardDelete))
        Profile.tapInDialog(R.id.cancelAppointYes)
        // Deleting it from the app then reports the card as already deleted, and the list falls
        // back to its empty text.
        Ui.waitForText(cards, cards.getString(R.string.error_card_already_deleted))
        Ui.waitForText(cards, cards.getString(R.string.text_no_payment))
    }
}
