package com.brarono.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.BuildConfig
import com.brarono.app.network.ApiService
import com.brarono.app.network.SessionStore
import com.brarono.app.ui.components.BraronoTextField
import com.brarono.app.ui.components.PasswordField
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Экран настроек профиля.
 */
@Composable
fun SettingsScreen(navController: NavController, embedded: Boolean = false) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Values are read once, when the screen first composes, and kept in state. Later writes to
    // these preferences are not picked up until the screen is composed again. The `?: ""` is
    // needed because getString returns a nullable String.
    val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
    var nickname     by remember { mutableStateOf(prefs.getString("nickname", "") ?: "") }
    var accountId    by remember { mutableStateOf(prefs.getString("account_id", "") ?: "") }
    var gameServerId by remember { mutableStateOf(prefs.getString("game_server_id", "") ?: "") }
    var email        by remember { mutableStateOf(prefs.getString("email", "") ?: "") }
    // Not remembered, so it is read again on every recomposition. It defaults to "user", which
    // shows as a player and hides the moderation group.
    val role = prefs.getString("role", "user") ?: "user"

    // ── Диалог редактирования профиля ──────────────────────────────────────────
    var showInfoDialog by remember { mutableStateOf(false) }
    // While true, the dialog cannot be dismissed and both buttons are disabled, so a second tap
    // cannot start a second request.
    var savingInfo by remember { mutableStateOf(false) }
    if (showInfoDialog) {
        // These drafts are remembered inside the if-branch, so they are forgotten when the dialog
        // closes. Each time it opens they start again from the saved values, and an edit that was
        // cancelled does not carry over.
        var dNick    by remember { mutableStateOf(nickname) }
        var dAccount by remember { mutableStateOf(accountId) }
        var dServer  by remember { mutableStateOf(gameServerId) }
        var dEmail   by remember { mutableStateOf(email) }
        var dErr     by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { if (!savingInfo) showInfoDialog = false },
            confirmButton = {
                TextButton(
                    enabled = !savingInfo,
                    onClick = {
                        val nick = dNick.trim()
                        val accId = dAccount.trim()
                        val srv = dServer.trim()
                        val mail = dEmail.trim()
                        dErr = when {
                            // Checks run in this order and only the first failure is shown. Email
                            // is never required and is sent as typed after trimming, even when
                            // empty.
                            nick.isBlank() -> "Укажите никнейм"
                            accId.isBlank() -> "Укажите ID аккаунта"
                            srv.isBlank() -> "Укажите ID сервера"
                            else -> ""
                        }
                        if (dErr.isBlank()) {
                            // Set before launching, so the confirm button is disabled within the
                            // same frame as the tap.
                            savingInfo = true
                            // The scope belongs to this screen, so if the screen leaves
                            // composition the request coroutine is cancelled and neither success
                            // nor failure runs.
                            scope.launch {
                                val result = ApiService.repo.updateMe(
                                    nickname = nick,
                                    accountId = accId,
                                    gameServerId = srv,
                                    email = mail,
                                    token = SessionStore.authHeader(context)
                                )
                                // Reset before the result is handled, so the buttons re-enable on
                                // both success and failure.
                                savingInfo = false
                                // On success the header and rows are updated from the trimmed
                                // input, not from the object returned. The current token is passed
                                // back with the saved user, or an empty string if none is stored.
                                result.fold(
                                    onSuccess = { saved ->
                                        SessionStore.saveUser(context, saved, SessionStore.token(context) ?: "")
                                        nickname = nick
                                        accountId = accId
                                        gameServerId = srv
                                        email = mail
                                        showInfoDialog = false
                                    },
                                    onFailure = { e ->
                                        dErr = e.message ?: "Не удалось сохранить"
                                    }
                                )
                            }
                        }
                    }
                ) {
                    // The spinner replaces the label while saving, so the button keeps its place
                    // in the dialog.
                    if (savingInfo) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = accentBlue)
                    else Text("Сохранить", color = accentBlue, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showInfoDialog = false }, enabled = !savingInfo) {
                    Text("Отмена", color = textSecondary)
                }
            },
            title = { Text("Мои данные", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    BraronoTextField(
                        value = dNick,
                        onValueChange = { dNick = it },
                        label = "Никнейм",
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Keeps digits and caps the length, e.g. "12a3456 78901" becomes
                    // "12345678901", then "1234567890". Only the upper limit is applied here. Save
                    // checks only that the field is not blank.
                    BraronoTextField(
                        value = dAccount,
                        onValueChange = { dAccount = digitsOnly(it).take(10) },
                        label = "ID аккаунта",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        helper = if (dAccount == accountId) "Текущий ID можно оставить как есть" else "9-10 цифр"
                    )
                    // Same filtering with a cap of 5 digits, e.g. "12-345-6" becomes "12345".
                    BraronoTextField(
                        value = dServer,
                        onValueChange = { dServer = digitsOnly(it).take(5) },
                        label = "ID сервера",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        helper = "3-5 цифр"
                    )
                    BraronoTextField(
                        value = dEmail,
                        onValueChange = { dEmail = it },
                        label = "Почта",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Email,
                        helper = "Можно оставить пустой"
                    )
                    if (dErr.isNotBlank()) Text(dErr, color = error, fontSize = 12.sp)
                }
            },
            containerColor = cardBg
        )
    }

    // ── Диалог смены пароля ────────────────────────────────────────────────────
    var showPasswordDialog by remember { mutableStateOf(false) }
    var savingPassword by remember { mutableStateOf(false) }
    if (showPasswordDialog) {
        // Remembered inside the branch, so all three password fields come back empty each time the
        // dialog opens.
        var currentPass by remember { mutableStateOf("") }
        var newPass by remember { mutableStateOf("") }
        var confirmPass by remember { mutableStateOf("") }
        var dErr by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { if (!savingPassword) showPasswordDialog = false },
            confirmButton = {
                TextButton(
                    enabled = !savingPassword,
                    onClick = {
                        dErr = when {
                            // Only the first failing rule is shown. The current password is not
                            // trimmed, and length counts every character, spaces included. For
                            // example, "abc12" fails with 5 characters.
                            currentPass.isBlank() -> "Укажите текущий пароль"
                            newPass.length < 6 -> "Новый пароль — минимум 6 символов"
                            newPass != confirmPass -> "Пароли не совпадают"
                            else -> ""
                        }
                        if (dErr.isBlank()) {
                            savingPassword = true
                            scope.launch {
                                val result = ApiService.repo.changePassword(
                                    currentPassword = currentPass,
                                    newPassword = newPass,
                                    token = SessionStore.authHeader(context)
                                )
                                // Reset before handling the result, so a failed change leaves the
                                // dialog open with the fields kept.
                                savingPassword = false
                                result.fold(
                                    onSuccess = {
                                        showPasswordDialog = false
                                        Toast.makeText(context, "Пароль успешно изменён", Toast.LENGTH_SHORT).show()
                                    },
                                    onFailure = { e -> dErr = e.message ?: "Не удалось сменить пароль" }
                                )
                            }
                        }
                    }
                ) {
                    if (savingPassword) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = accentOrange)
                    else Text("Сменить", color = accentOrange, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showPasswordDialog = false }, enabled = !savingPassword) {
                    Text("Отмена", color = textSecondary)
                }
            },
            title = { Text("Смена пароля", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    PasswordField(
                        value = currentPass,
                        onValueChange = { currentPass = it },
                        label = "Текущий пароль",
                        modifier = Modifier.fillMaxWidth()
                    )
                    PasswordField(
                        value = newPass,
                        onValueChange = { newPass = it },
                        label = "Новый пароль",
                        modifier = Modifier.fillMaxWidth(),
                        helper = "Минимум 6 символов"
                    )
                    // The mismatch is flagged while typing only once something is entered. The
                    // confirm button still checks equality itself.
                    PasswordField(
                        value = confirmPass,
                        onValueChange = { confirmPass = it },
                        label = "Повторите пароль",
                        modifier = Modifier.fillMaxWidth(),
                        isError = confirmPass.isNotEmpty() && confirmPass != newPass
                    )
                    if (dErr.isNotBlank()) Text(dErr, color = error, fontSize = 12.sp)
                }
            },
            containerColor = cardBg
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = {
                Text("Настройки", fontWeight = FontWeight.Bold,
                    fontSize = 16.sp, color = textPrimary)
            },
            navigationIcon = {
                // Во вкладке таббара кнопка «назад» не нужна
                if (!embedded) {
                    // Shown only when this screen is not embedded as a tab.
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.Default.ArrowBack, null, tint = textPrimary)
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // Vertical padding is applied after the scroll, inside the scrolled content, so the bottom
        // 24 dp scrolls with the rows.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // ── Шапка профиля ──────────────────────────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                border = BorderStroke(1.dp, border)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Falls back from nickname to account ID, then to the app name when both are
                    // blank.
                    Text(
                        nickname.ifBlank { accountId.ifBlank { "Аккаунт Brarono" } },
                        color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold
                    )
                    // Any value other than "admin" or "moderator", including the default "user",
                    // is shown as a player.
                    val roleTxt = when (role) {
                        "admin" -> "Администратор"
                        "moderator" -> "Модератор"
                        else -> "Игрок"
                    }
                    // The ID part is always shown, even when blank. The server part appears only
                    // when set, e.g. "Игрок · ID 123456789 · сервер 1234".
                    Text(
                        "$roleTxt · ID $accountId${if (gameServerId.isNotBlank()) " · сервер $gameServerId" else ""}",
                        color = textSecondary, fontSize = 11.sp
                    )
                }
            }

            // ── Группа: Аккаунт ────────────────────────────────────────────────
            SettingsGroup(title = "Аккаунт") {
                SettingsRow(Icons.Default.Badge, "Никнейм",
                    subtitle = nickname.ifBlank { "не задан" },
                    onClick = { showInfoDialog = true })
                SettingsRow(Icons.Default.Tag, "ID аккаунта",
                    subtitle = accountId.ifBlank { "не задан" },
                    onClick = { showInfoDialog = true })
                SettingsRow(Icons.Default.Dns, "ID сервера",
                    subtitle = gameServerId.ifBlank { "не задан" },
                    onClick = { showInfoDialog = true })
                SettingsRow(Icons.Default.Email, "Почта",
                    subtitle = email.ifBlank { "не привязана" },
                    onClick = { showInfoDialog = true })
                SettingsRow(Icons.Default.Lock, "Пароль",
                    subtitle = "Сменить пароль аккаунта",
                    onClick = { showPasswordDialog = true })
            }

            // ── Группа: Приложение ─────────────────────────────────────────────
            SettingsGroup(title = "Приложение") {
                SettingsRow(Icons.Default.Notifications, "Уведомления",
                    subtitle = "Анонсы турниров и ответы администрации",
                    onClick = { navController.navigate("notifications") })
                SettingsRow(Icons.Default.EmojiEvents, "Мои турниры",
                    subtitle = "Заявки и результаты",
                    onClick = { navController.navigate("my_tournaments") {
                        popUpTo("profile") { inclusive = false }
                    } })
                SettingsRow(Icons.Default.Leaderboard, "Топ игроков",
                    subtitle = "Рейтинг сообщества Brarono",
                    onClick = { navController.navigate("players") })
                SettingsRow(Icons.Default.Public, "Официальный сайт",
                    subtitle = "tourney-site.example",
                    onClick = {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://tourney-site.example"))
                        )
                    })
            }

            // ── Группа: Модерация (только admin/moderator) ─────────────────────
            if (role == "admin" || role == "moderator") {
                // The title and the row label depend on the role. Both roles open the same
                // destination.
                SettingsGroup(title = if (role == "admin") "Администрирование" else "Модерация") {
                    SettingsRow(Icons.Default.AdminPanelSettings, if (role == "admin") "Админ-панель" else "Панель модератора",
                        subtitle = "Турниры, участники, блокировки",
                        highlight = true,
                        onClick = { navController.navigate("admin_panel") }
                    )
                }
            }

            // ── Группа: О приложении ───────────────────────────────────────────
            SettingsGroup(title = "О приложении") {
                // The row keeps its ripple and chevron, but tapping it does nothing.
                SettingsRow(Icons.Default.Info, "Версия",
                    subtitle = BuildConfig.VERSION_NAME, onClick = {})
            }

            // ── Выйти ──────────────────────────────────────────────────────────
            OutlinedButton(
                onClick = {
                    SessionStore.clear(context)
                    Toast.makeText(context, "Вы вышли из аккаунта", Toast.LENGTH_SHORT).show()
                    navController.navigate("login") { popUpTo(0) { inclusive = true } }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = error),
                border = BorderStroke(1.dp, error.copy(alpha = 0.4f))
            ) {
                // The session is cleared before navigating. popUpTo(0) inclusive drops the whole
                // back stack, so back cannot return to signed-in screens.
                Text("Выйти из аккаунта")
            }

            Text(
                "Brarono · турниры по Mobile Legends для Казахстана и России",
                modifier = Modifier.fillMaxWidth(),
                color = textSecondary, fontSize = 10.sp
            )
        }
    }
}

/** Карточка-группа настроек с заголовком. */
@Composable
private fun SettingsGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title.uppercase(),
            modifier = Modifier.padding(start = 4.dp),
            color = textSecondary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            border = BorderStroke(1.dp, border)
        ) {
            // No horizontal padding here, because each row adds its own. That lets the row ripple
            // reach the card edges.
            Column(modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp)) {
                content()
            }
        }
    }
}

/** Строка настроек: иконка + название + описание + шеврон. */
@Composable
private fun SettingsRow(icon: ImageVector, title: String, subtitle: String, highlight: Boolean = false, onClick: () -> Unit) {
    // Clickable comes before padding, so the touch target and ripple cover the padded area too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(icon, null, modifier = Modifier.size(18.dp),
            tint = if (highlight) accentOrange else accentBlue)
        // The weight takes the free width, which pushes the chevron to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // A blank subtitle is left out, so the row shrinks to the title only.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = textSecondary, fontSize = 11.sp)
            }
        }
        Icon(Icons.Default.ChevronRight, null, modifier = Modifier.size(16.dp), tint = textSecondary)
    }
}

/**
 * Char.isDigit accepts any Unicode decimal digit, not only 0-9. Characters from other scripts pass
 * this filter unchanged.
 */
private fun digitsOnly(value: String): String = value.filter { it.isDigit() }
