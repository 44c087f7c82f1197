/*
 * Tests the admin payments screen. In setup, two players each make a pending manual payment of 500
 * KZT for one paid tournament. One test copies a payment's code and confirms that single payment;
 * the other confirms all pending ones through a dialog. The screen is checked by its text, and
 * statuses are read back with the admin token.
 */
package com.brarono.app.adminusers

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brarono.app.AppRule
import com.brarono.app.models.CreatePaymentRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminPaymentsTest {
    /**
     * Payment ids in the order the players paid, "111111" first.
     */
    private val payments = ArrayList<String>()

    @get:Rule val app = AppRule {
        val cup = createTournament(title = "Paid Cup", paid = true, fee = "500")
        for (account in listOf("111111", "222222")) {
            val p = register(account)
            // Each player pays with their own token, and the new payment's id is kept.
            payments += call("POST", "api/payments", CreatePaymentRequest(cup, 500.0, "KZT", "manual"), p.token)
                .getAsJsonObject("payment")["id"].asString
        }
        signIn(admin())
        cacheRegion()
    }


    private fun statuses(): List<String> = app.call("GET", "api/admin/payments", token = app.admin().token)
        .getAsJsonArray("payments").map { it.asJsonObject["status"].asString }

    @Test fun listsPaymentsCopiesTheCodeAndConfirmsOne() {
        app.openAdminRow("Оплаты")
        app.waitText("111111")
        app.compose.onNodeWithText("222222").assertExists()
        assertEquals(2, app.compose.onAllNodesWithText("Турнир: Paid Cup").fetchSemanticsNodes().size)
        assertEquals(2, app.compose.onAllNodesWithText("500 KZT • manual").fetchSemanticsNodes().size)
        assertEquals(2, app.compose.onAllNodesWithText("Статус: pending").fetchSemanticsNodes().size)
        app.compose.onNodeWithText("Код: ${payments[0]}").assertExists()
        // The first copy icon is expected to belong to the first payment, whose id must reach the
        // clipboard.
        app.compose.onAllNodesWithContentDescription("Скопировать код")[0].performClick()
        app.waitForToast("Код скопирован")
        val clip = app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(payments[0], clip.primaryClip!!.getItemAt(0).text.toString())
        app.compose.onAllNodesWithText("Подтвердить оплату")[0].performClick()
        app.waitForToast("Подтверждено: 1 из 1")
        app.waitText("Статус: paid")
        // Only the first payment is paid, in the order the API lists them.
        assertEquals(listOf("paid", "pending"), statuses())
        // The confirmed row loses its confirm button, leaving one.
        assertEquals(1, app.compose.onAllNodesWithText("Подтвердить оплату").fetchSemanticsNodes().size)
    }

    @Test fun confirmAllConfirmsEveryPendingPaymentOnlyAfterItsDialog() {
        app.openAdminRow("Оплаты")
        app.waitText("Подтвердить все ожидающие (2)")
        app.compose.onNodeWithText("Подтвердить все ожидающие (2)").performClick()
        app.compose.onNodeWithText("Подтверждение ожидающих платежей").assertExists()
        // Backing out of the dialog must confirm nothing.
        app.compose.onNodeWithText("Назад").performClick()
        assertEquals(listOf("pending", "pending"), statuses())
        app.compose.onNodeWithText("Подтвердить все ожидающие (2)").performClick()
        app.compose.onNodeWithText("Подтвердить всё").performClick()
        // The toast counts the confirmed payments out of the pending ones: 2 of 2.
        app.waitForToast("Подтверждено: 2 из 2")
        app.waitFor { app.compose.onAllNodesWithText("Статус: paid").fetchSemanticsNodes().size == 2 }
        assertEquals(listOf("paid", "paid"), statuses())
        // No row keeps a confirm button once all are paid.
        app.assertNoText("Подтвердить оплату")
    }
}
