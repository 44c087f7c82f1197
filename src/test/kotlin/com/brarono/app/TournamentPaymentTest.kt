/*
 * Drives the paid-tournament payment screen end to end. The rule's setup block creates a
 * tournament with a 500 fee, registers and joins alice, and signs her in. Each test opens the
 * screen through openPayment. What the screen shows is checked by polling for text, while the
 * payments stored for alice are read back over the API with her token.
 */
package com.brarono.app

import android.content.ClipboardManager
import com.brarono.app.TournamentTesting.click
import com.brarono.app.TournamentTesting.openTournament
import com.brarono.app.TournamentTesting.show
import com.brarono.app.TournamentTesting.text
import com.brarono.app.TournamentTesting.toast
import com.brarono.app.models.ConfirmPaymentRequest
import com.brarono.app.models.CreateTournamentRequest
import com.brarono.app.models.JoinRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The payment screen of a paid tournament, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TournamentPaymentTest {
    /**
     * Order 0 makes TestName the outer rule, so methodName is already set when the setup block
     * below reads it.
     */
    @get:Rule(order = 0) val name = TestName()
    @get:Rule(order = 1) val app = AppRule {
        val a = admin()
        // Only aNonNumericFeeIsRefused gets a fee written as a word; every other test gets "500".
        val fee = if (name.methodName == "aNonNumericFeeIsRefused") "пятьсот" else "500"
        val tid = call("POST", "api/admin/tournaments", CreateTournamentRequest(a.id, "Cup", "5v5", "", "",
            System.currentTimeMillis() + 86_400_000L, 8, true, "", entry_fee = fee), a.token)["tournament_id"].asString
        me = register("alice")
        call("POST", "api/tournaments/join", JoinRequest(tid, me.id), me.token)
        signIn(me)
    }
    private lateinit var me: AppRule.Session

    private fun openPayment() {
        // show scrolls the pay button into view first, because click does not scroll.
        app.openTournament()
        app.show("Оплатить")
        app.click("Оплатить")
        app.text("Оплата участия")
    }

    private fun myPayments() = app.call("GET", "api/payments", token = me.token).getAsJsonArray("payments")

    @Test fun payCreatesAManualPaymentWhichAnAdminConfirms() {
        openPayment()
        app.text("Взнос: 500 KZT")
        app.text("Способ: онлайн (ЮKassa)")
        // the online attempt fails at the stand-in, and the screen falls back to the manual method
        app.click("Оплатить")
        app.text("Провайдер оплаты yookassa не настроен на сервере")
        app.text("Способ: вручную")
        app.click("Оплатить")
        app.text("Статус: ожидает подтверждения")
        // single() fails the test unless exactly one payment exists for alice.
        val code = myPayments().single().asJsonObject["id"].asString
        app.text("Код платежа: $code")
        app.text("укажите код $code", substring = true)

        app.click("Скопировать код")
        app.toast("Код скопирован")
        val clip = app.context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(code, clip.getItemAt(0).text.toString())

        app.call("POST", "api/admin/payments/confirm", ConfirmPaymentRequest(code), app.admin().token)
        app.click("Обновить статус")
        app.text("Статус: оплачено")
    }

    @Test fun aNonNumericFeeIsRefused() {
        openPayment()
        app.text("Взнос: пятьсот KZT")
        app.click("Оплатить")
        app.text("Некорректная сумма взноса")
        // The refused fee must not leave a payment row behind.
        assertEquals(0, myPayments().size())
    }
}
