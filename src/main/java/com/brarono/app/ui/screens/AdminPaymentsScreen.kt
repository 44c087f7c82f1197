/*
 * Lists every payment the admin API returns and lets an admin confirm pending ones, singly or all
 * at once. The list lives in local state, and pending is recomputed from it on each recomposition
 * as the payments whose status is neither paid nor confirmed. load fetches the list on first
 * composition and on refresh. confirm posts confirmations one at a time and then always calls
 * load, so the cards, the pending count and the confirm-all button follow the server's view rather
 * than local edits.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.ConfirmPaymentRequest
import com.brarono.app.models.Payment
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.*
import kotlinx.coroutines.launch

// Paid and confirmed payments need no admin action.
private fun Payment.isPaid() = status == "paid" || status == "confirmed"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminPaymentsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // load replaces this list as a whole, and cards are never edited in place, so a confirmed
    // payment changes its look only after the reload.
    val payments = remember { mutableStateOf<List<Payment>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val showConfirmAll = remember { mutableStateOf(false) }
    // Derived, not stored: with statuses paid, pending, confirmed and new, it holds the pending
    // and new payments, size 2.
    val pending = payments.value.filter { !it.isPaid() }

    // All payments of all tournaments; on failure the old list stays and a toast explains.
    fun load() {
        // Set before the launch, so the spinner replaces the list at once, also when refreshing a
        // list already on screen.
        isLoading.value = true
        scope.launch {
            try {
                val r = RetrofitClient.api(context).getAdminPayments()
                if (r.isSuccessful) {
                    // A successful response with no body, or with null payments, empties the list.
                    payments.value = r.body()?.payments ?: emptyList()
                } else {
                    Toast.makeText(context, "Не удалось загрузить оплаты", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
            }
            // Reached after success, HTTP failure and caught exceptions alike, so the spinner does
            // not stay on after a finished request.
            isLoading.value = false
        }
    }

    // Confirms the given payments one by one, then reloads the list.
    fun confirm(list: List<Payment>) {
        scope.launch {
            // Counts only calls that return 2xx with a body whose success is true.
            var done = 0
            try {
                // Calls run in sequence, each awaiting the previous one. An exception stops the
                // loop, skips the count toast and leaves the later payments unconfirmed.
                list.forEach { p ->
                    val r = RetrofitClient.api(context).confirmPayment(ConfirmPaymentRequest(p.id))
                    if (r.isSuccessful && r.body()?.success == true) done++
                }
                // Example: with three pending payments and the second rejected by the server, the
                // toast reads "Подтверждено: 2 из 3".
                Toast.makeText(context, "Подтверждено: $done из ${list.size}", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
            }
            // Sits outside the try, so the list is reloaded both after a full run and after an
            // exception.
            load()
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // later recompositions.
    LaunchedEffect(Unit) { load() }

    if (showConfirmAll.value) {
        // The count in the text and the list passed to confirm both come from pending as it stands
        // when the dialog is composed.
        AlertDialog(
            onDismissRequest = { showConfirmAll.value = false },
            title = AdminPaymentsConfirmLabels.confirmAllTitle,
            text = {
                Text("Будут подтверждены ожидающие платежи: ${pending.size}", color = textSecondary)
            },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmAll.value = false
                    confirm(pending)
                }) { AdminPaymentsConfirmLabels.confirmAllLabel() }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmAll.value = false }) {
                    AdminPaymentsConfirmLabels.confirmAllDismissLabel()
                }
            },
            containerColor = cardBg
        )
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = ComposableSingletonsAdminPaymentsScreen.title,
            navigationIcon = {
                IconButton(
                    onClick = { navController.popBackStack() },
                    content = ComposableSingletonsAdminPaymentsScreen.backIcon
                )
            },
            actions = {
                IconButton(onClick = { load() }, content = ComposableSingletonsAdminPaymentsScreen.refreshIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // The button and its count disappear once a reload returns no pending payments.
        if (pending.isNotEmpty()) {
            Button(
                onClick = { showConfirmAll.value = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = success),
                shape = RoundedCornerShape(10.dp)
            ) { Text("Подтвердить все ожидающие (${pending.size})", color = textPrimary) }
        }

        // While loading, the spinner hides the list entirely, even when payments are already
        // present.
        if (isLoading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
        } else if (payments.value.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Оплат пока нет", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Payment ids serve as keys, so they must be unique; LazyColumn throws on a
                // duplicate key.
                items(payments.value, key = { it.id }) { p ->
                    val paid = p.isPaid()
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, if (paid) success.copy(alpha = 0.4f) else border)
                    ) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(p.account_id ?: "Игрок", color = textPrimary, fontWeight = FontWeight.SemiBold)
                            // Falls back to the raw tournament id when the title is null.
                            Text("Турнир: ${p.tournament_title ?: p.tournament_id}", color = textSecondary, fontSize = 12.sp)
                            // toInt drops the fraction, so an amount of 1500.75 shows as 1500.
                            Text("${p.amount.toInt()} ${p.currency} • ${p.method}", color = textSecondary, fontSize = 12.sp)
                            Text("Статус: ${p.status}", color = if (paid) success else warning, fontSize = 12.sp)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("Код: ${p.id}", color = textSecondary, fontSize = 11.sp,
                                    modifier = Modifier.weight(1f))
                                IconButton(onClick = CopyPaymentIdAction(context, p)) {
                                    Icon(Icons.Filled.ContentCopy, "Скопировать код",
                                        tint = textSecondary, modifier = Modifier.size(18.dp))
                                }
                            }
                            // Only unpaid payments get a confirm button; paid ones show a
                            // green-tinted border and a green status line instead.
                            if (!paid) {
                                Button(
                                    onClick = { confirm(listOf(p)) },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = success),
                                    shape = RoundedCornerShape(8.dp),
                                    content = AdminPaymentsConfirmLabels.confirmPaymentButtonContent
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
