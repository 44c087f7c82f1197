/*
 * Lets an admin compose a push notification with a title, a body and optional tournament and
 * player ids, and send it through the API. Tapping send checks that title and body are not blank,
 * disables the button, and launches a coroutine that posts the trimmed fields, turning blank ids
 * into null. The outcome is shown as a toast. Only a successful response whose body reports
 * success clears title and body; the ids stay for the next send.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.NotifyRequest
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.*
import kotlinx.coroutines.launch

/**
 * All form state is held locally with remember, so it is lost when the screen leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminNotifyScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var tournamentId by remember { mutableStateOf("") }
    var userId by remember { mutableStateOf("") }
    // Guards against double sends: the button stays disabled from the tap until the coroutine
    // finishes, whatever the outcome.
    var isSending by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = ComposableSingletonsAdminNotifyScreen.title,
            navigationIcon = {
                IconButton(
                    onClick = { navController.popBackStack() },
                    content = ComposableSingletonsAdminNotifyScreen.backIcon
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            AdminField(title, { title = it }, "Заголовок")
            AdminField(body, { body = it }, "Текст уведомления", minLines = 4)
            // Empty ids send the notification to every player.
            AdminField(tournamentId, { tournamentId = it }, "ID турнира (необязательно)")
            AdminField(userId, { userId = it }, "ID игрока (необязательно)")
            Text(
                "Без ID игрока уведомление получат все игроки.",
                color = textSecondary, fontSize = 12.sp
            )
            Button(
                onClick = {
                    if (title.isBlank() || body.isBlank()) {
                        Toast.makeText(context, "Заполните заголовок и текст", Toast.LENGTH_SHORT).show()
                        // Returns from the onClick lambda only, so nothing is launched and
                        // isSending stays false.
                        return@Button
                    }
                    isSending = true
                    scope.launch {
                        try {
                            // Fields are trimmed here: "  42 " becomes "42", and "   " becomes
                            // null.
                            val r = RetrofitClient.api(context).sendNotification(
                                NotifyRequest(
                                    title.trim(), body.trim(),
                                    tournamentId.trim().ifBlank { null },
                                    userId.trim().ifBlank { null }
                                )
                            )
                            // Both checks are needed: an HTTP 200 whose body has success other
                            // than true still counts as a failure.
                            if (r.isSuccessful && r.body()?.success == true) {
                                Toast.makeText(context, "Уведомление отправлено", Toast.LENGTH_SHORT).show()
                                // Only title and body are reset; tournamentId and userId keep
                                // their values.
                                title = ""
                                body = ""
                            } else {
                                // For a non-2xx response body() is null, so the generic text is
                                // shown.
                                Toast.makeText(
                                    context, r.body()?.error ?: "Не удалось отправить", Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
                        }
                        // Reached after success, failure and caught exceptions alike, which
                        // re-enables the button.
                        isSending = false
                    }
                },
                enabled = !isSending,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                shape = RoundedCornerShape(10.dp)
            ) { Text(if (isSending) "Отправка..." else "Отправить", color = textPrimary) }
        }
    }
}
