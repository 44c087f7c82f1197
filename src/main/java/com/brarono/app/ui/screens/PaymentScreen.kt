/*
 * Shows the entry fee for the tournament with the given id and lets the caller pay it or follow an
 * existing payment. The screen keeps its state in MutableState holders. LoadPaymentAction and
 * submitPayment receive these holders and write them from coroutines, and the composable
 * re-renders from what they hold. paymentScreenLoad fetches the tournament and fills the fee,
 * currency, payment and method holders. With no payment, the Pay button parses the fee and
 * launches submitPayment. With a payment, a status card offers copy and refresh. A confirmation
 * URL, once set, adds a button that opens it.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.Payment
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.success
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import com.brarono.app.ui.theme.warning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Оплата участия в турнире; id is the tournament's id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentScreen(navController: NavController, id: String) {
    // The context is passed to the network calls, the copy action and startActivity.
    val context = LocalContext.current
    // Both the loader and submitPayment run in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // This starts true so the spinner shows before the first load completes.
    val isLoading = remember { mutableStateOf(true) }
    // The fee stays as text, as the server sent it. It is parsed only when Pay is tapped.
    val amountText = remember { mutableStateOf("") }
    // "KZT" is used until a load succeeds. paymentScreenLoad also falls back to it when the
    // tournament's currency is null.
    val currency = remember { mutableStateOf("KZT") }
    // A null payment shows the Pay button, and a non-null one shows the status card instead.
    val payment = remember { mutableStateOf<Payment?>(null) }
    // Online payment is tried first; submitPayment switches to "manual" when it fails.
    val method = remember { mutableStateOf("yookassa") }
    // An empty string hides the error line at the bottom.
    val errorText = remember { mutableStateOf("") }
    // A null URL hides the "go to payment" button.
    val confirmationUrl = remember { mutableStateOf<String?>(null) }
    // This disables the Pay button and switches its label while a payment is being created.
    val isCreating = remember { mutableStateOf(false) }
    // LoadPaymentAction receives the same holders in the same order as paymentScreenLoad's
    // parameters. The same object is used for the first load and for the refresh button.
    val load = LoadPaymentAction(scope, isLoading, context, id, amountText, currency, payment, method, errorText)

    // Keyed on Unit, the first load runs once per entry into composition.
    LaunchedEffect(Unit) { load() }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = { Text("Оплата участия", color = textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = PaymentScreenBackAction(navController)) {
                    Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // While loading, the spinner replaces the whole scrollable body, including the payment
        // card and any error line.
        if (isLoading.value) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accentBlue) }
        } else Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                border = BorderStroke(1.dp, border)
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The fee and currency are shown as loaded, for example "Взнос: 5000 KZT".
                    Text("Взнос: ${amountText.value} ${currency.value}", color = accentOrange,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // Only the exact value "yookassa" is labelled as online. Every other method
                    // string is shown as manual.
                    Text(
                        "Способ: ${if (method.value == "yookassa") "онлайн (ЮKassa)" else "вручную"}",
                        color = textSecondary, fontSize = 12.sp
                    )
                }
            }

            // This local copy lets the else branch use current as non-null.
            val current = payment.value
            if (current == null) {
                Button(
                    onClick = {
                        // The fee comes from the tournament as text; anything that is not a number is refused here.
                        val amount = amountText.value.toDoubleOrNull()
                        if (amount == null) {
                            errorText.value = "Некорректная сумма взноса"
                        } else {
                            // The old error is cleared first. isCreating is set before launching,
                            // so the next recomposition disables the button before submitPayment
                            // runs.
                            errorText.value = ""
                            isCreating.value = true
                            scope.launch {
                                // submitPayment receives every holder it may write, including
                                // isCreating, which this click handler never clears itself.
                                submitPayment(context, id, amount, currency, method, payment, confirmationUrl, errorText, isCreating)
                            }
                        }
                    },
                    enabled = !isCreating.value,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue)
                ) { Text(if (isCreating.value) "Создаём платёж..." else "Оплатить", color = textPrimary) }
            } else {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBg),
                    border = BorderStroke(1.dp, border)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both "paid" and "confirmed" count as paid and are coloured as success.
                        // Every other status uses the warning colour.
                        val isPaid = current.status == "paid" || current.status == "confirmed"
                        Text(
                            "Статус: ${if (isPaid) "оплачено" else if (current.status == "pending") "ожидает подтверждения" else current.status}",
                            color = if (isPaid) success else warning, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                        )
                        Text("Код платежа: ${current.id}", color = textPrimary, fontSize = 13.sp)
                        // The copy action receives the whole current payment, captured at
                        // composition.
                        TextButton(onClick = CopyPaymentIdAction(context, current)) {
                            Text("Скопировать код", color = accentBlue)
                        }
                        // Instructions are shown only when they contain non-whitespace text.
                        if (current.instructions.isNotBlank()) {
                            Text(current.instructions, color = textSecondary, fontSize = 13.sp)
                        }
                        // Refresh reruns the same loader. That sets isLoading, so the body becomes
                        // a spinner and then re-reads the payment and its method.
                        TextButton(onClick = load, content = RefreshStatusLabel)
                    }
                }
            }

            // This button depends only on confirmationUrl, not on payment, and it opens the URL
            // through an ACTION_VIEW intent.
            confirmationUrl.value?.let { url ->
                Button(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentOrange)
                ) { Text("Перейти к оплате", color = textPrimary) }
            }

            // The error line is last, so it appears below whichever card or button is shown.
            if (errorText.value.isNotEmpty()) {
                Text(errorText.value, color = error, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Reads the fee, currency and the caller's payment from the tournament.
 */
fun paymentScreenLoad(
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    context: Context,
    tournamentId: String,
    amountTextState: MutableState<String>,
    currencyState: MutableState<String>,
    paymentState: MutableState<Payment?>,
    methodState: MutableState<String>,
    errorTextState: MutableState<String>
) {
    // The flag is set synchronously, before the coroutine starts, so the spinner appears on the
    // next frame even if the request is slow.
    isLoadingState.value = true
    scope.launch {
        try {
            // The request runs inside the launched coroutine on the caller's scope.
            val response = RetrofitClient.api(context).getTournament(tournamentId)
            val body = response.body()
            // Both an HTTP success and a parsed body are required. Any other outcome only sets the
            // error, and a successful load does not clear an earlier error message.
            if (response.isSuccessful && body != null) {
                // The fee is trimmed, so " 5000 " becomes "5000". A null fee becomes "", which the
                // Pay button later rejects.
                amountTextState.value = body.tournament.entry_fee?.trim().orEmpty()
                currencyState.value = body.tournament.currency ?: "KZT"
                // A null my_payment resets the holder, so the Pay button returns even if a payment
                // was shown before.
                paymentState.value = body.my_payment
                // The method is overwritten only when a payment exists. Otherwise the method
                // already held, such as "manual", is kept.
                body.my_payment?.let { methodState.value = it.method }
            } else {
                errorTextState.value = "Не удалось загрузить турнир"
            }
        } catch (_: Exception) {
            // Any exception, including a failure to reach the server, maps to this single message.
            errorTextState.value = "Нет связи с сервером"
        }
        // This runs after both branches and the catch, so the spinner always ends once the
        // coroutine completes normally.
        isLoadingState.value = false
    }
}

/**
 * This and the following small functions read or write one holder's value. Each write recomposes
 * whatever reads that holder on this screen.
 */
internal fun paymentScreenCurrency(currencyState: MutableState<String>): String = currencyState.value

internal fun paymentScreenMethod(methodState: MutableState<String>): String = methodState.value

/**
 * Storing a payment switches the screen from the Pay button to the status card.
 */
internal fun paymentScreenSetPayment(paymentState: MutableState<Payment?>, payment: Payment) {
    paymentState.value = payment
}

/**
 * Passing null hides the "go to payment" button again.
 */
internal fun paymentScreenSetConfirmationUrl(confirmationUrlState: MutableState<String?>, url: String?) {
    confirmationUrlState.value = url
}

internal fun paymentScreenSetError(errorTextState: MutableState<String>, message: String) {
    errorTextState.value = message
}

/**
 * Only "yookassa" is shown as online. Any other value written here is labelled manual.
 */
internal fun paymentScreenSetMethod(methodState: MutableState<String>, method: String) {
    methodState.value = method
}

/**
 * true disables the Pay button and shows the "creating" label.
 */
internal fun paymentScreenSetCreating(isCreatingState: MutableState<Boolean>, creating: Boolean) {
    isCreatingState.value = creating
}
