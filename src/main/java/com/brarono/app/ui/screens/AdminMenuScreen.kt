/*
 * Shows the admin menu: a top bar with a back button and a scrolling list of tappable cards. Five
 * cards navigate to admin routes, and one opens a confirmation dialog. Confirming that dialog
 * closes it and, in a coroutine tied to this screen, sends a cleanup request with the stored user
 * id as admin_id, then reports the server's answer in a toast. Dialog visibility is the only local
 * state; the dialog is composed before the page, and AlertDialog draws in its own window above it.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.success
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.warning
import kotlinx.coroutines.launch

/** Меню администратора: разделы админки и очистка старых турниров. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminMenuScreen(navController: NavController) {
    // The same context serves SharedPreferences, the Retrofit client and the toasts inside the
    // coroutine.
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // cleanup request still running at back navigation is cancelled with it.
    val scope = rememberCoroutineScope()
    // Survives recomposition but not leaving the screen; the last card sets it to true, and every
    // dialog path sets it back to false.
    var showCleanupDialog by remember { mutableStateOf(false) }

    if (showCleanupDialog) {
        AlertDialog(
            onDismissRequest = { showCleanupDialog = false },
            title = ComposableSingletonsAdminMenuScreen.cleanupDialogTitle,
            text = ComposableSingletonsAdminMenuScreen.cleanupDialogText,
            confirmButton = {
                TextButton(onClick = {
                    showCleanupDialog = false
                    scope.launch {
                        try {
                            // A missing or null user_id falls back to the empty default, so the
                            // request is still sent rather than skipped.
                            val adminId = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
                                .getString("user_id", "") ?: ""
                            // Retrofit's body() is null for a non-2xx response, so such a failure
                            // reaches the toast only as the final fallback text.
                            val data = RetrofitClient.api(context).cleanupTournaments(mapOf("admin_id" to adminId)).body()
                            // Prefers the server's message, then its error, then a generic text: a
                            // body with message null and error "x" shows "x".
                            Toast.makeText(context, data?.message ?: data?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
                        } catch (_: Exception) {
                            // Any exception from building the client or making the call lands here
                            // with the same text, not only network errors.
                            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
                        }
                    }
                }, content = ComposableSingletonsAdminMenuScreen.cleanupConfirmLabel)
            },
            dismissButton = {
                TextButton(onClick = { showCleanupDialog = false }, content = ComposableSingletonsAdminMenuScreen.cleanupCancelLabel)
            },
            containerColor = cardBg,
        )
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = { Text("Админ-панель", color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsAdminMenuScreen.backIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background),
        )
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each route string must match a destination in the navigation graph, because
            // NavController throws IllegalArgumentException for a route it does not know.
            AdminMenuRow(Icons.Default.AddCircle, "Создать турнир", accentOrange) { navController.navigate("admin/create") }
            AdminMenuRow(Icons.Default.EmojiEvents, "Управление турнирами", accentBlue) { navController.navigate("admin/tournaments") }
            AdminMenuRow(Icons.Default.Group, "Пользователи", accentBlue) { navController.navigate("admin/users") }
            AdminMenuRow(Icons.Default.Payments, "Оплаты", success) { navController.navigate("admin/payments") }
            AdminMenuRow(Icons.Default.Forum, "Рассылка уведомлений", warning) { navController.navigate("admin/notify") }
            // Unlike the other rows, this one navigates nowhere; it only raises the confirmation
            // dialog.
            AdminMenuRow(Icons.Default.CleaningServices, "Очистить старые турниры", error) { showCleanupDialog = true }
        }
    }
}

/**
 * Draws one full-width card per menu entry; the whole card, not only its text, takes the tap.
 */
@Composable
private fun AdminMenuRow(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, border),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A null description leaves the label text as the only thing accessibility services
            // announce for the row.
            Icon(icon, null, tint = tint)
            Text(label, color = textPrimary, fontSize = 15.sp)
        }
    }
}
