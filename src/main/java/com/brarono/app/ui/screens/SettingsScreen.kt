/*
 * Shows the profile settings screen: a header card, grouped rows for account, app, moderation and
 * about, and a logout button that clears SessionStore and opens the login route. Nickname, account
 * ID, server ID and email are read from the "tourney_prefs" preferences into state holders when
 * those holders are first remembered. The role string is re-read on each recomposition and decides
 * the header label and whether the moderation group appears. Account rows raise one of two flags
 * that show the profile-edit or password dialog. Each dialog keeps its own draft fields and a
 * saving flag that locks its buttons, and its confirm handler receives those states along with the
 * screen's.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.BuildConfig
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

/**
 * Cancel label for the profile dialog's dismiss button, written as a RowScope lambda so it can be
 * passed straight as TextButton content.
 */
val InfoDialogCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = textSecondary)
}

/**
 * Title slot for the profile-edit dialog, passed to AlertDialog as is.
 */
val InfoDialogTitle: @Composable () -> Unit = {
    Text("Данные аккаунта", color = textPrimary)
}

/**
 * Same label as InfoDialogCancelLabel, but a separate value: editing one leaves the other unchanged.
 */
val PasswordDialogCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = textSecondary)
}

/**
 * Title slot for the password dialog, passed to AlertDialog as is.
 */
val PasswordDialogTitle: @Composable () -> Unit = {
    Text("Смена пароля", color = textPrimary)
}

/**
 * Top bar title. It is the same whether or not the screen is embedded.
 */
val SettingsTitle: @Composable () -> Unit = {
    Text("Настройки", color = textPrimary, fontWeight = FontWeight.SemiBold)
}

/**
 * Back arrow for the navigation slot, shown only when the screen is not embedded.
 */
val SettingsBackIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
}

/**
 * Two about rows with empty click handlers, so they react to taps without doing anything. The
 * version shown here is a fixed string, whereas the version row in SettingsScreen reads
 * BuildConfig.
 */
val AboutRows: @Composable ColumnScope.() -> Unit = {
    SettingsRow(Icons.Default.Info, "Brarono", "Версия 1.3.3 · сборка 9") { }
    SettingsRow(Icons.Default.Security, "Конфиденциальность", "Данные используются только для турниров") { }
}

/**
 * The icon has no tint and the text uses Color.Unspecified, so both take the content colour of the
 * enclosing OutlinedButton, which SettingsScreen sets to the error colour.
 */
val LogoutButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Logout,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text("Выйти из аккаунта", color = Color.Unspecified, fontSize = 13.sp)
}



/**
 * Экран настроек профиля.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController, embedded: Boolean = false) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
    // A missing key or a stored null becomes an empty string. The file is read only when each
    // holder is first remembered, so a later write to the file shows here only through the holders
    // themselves or a fresh composition.
    val nicknameState     = remember { mutableStateOf(prefs.getString("nickname", "") ?: "") }
    val accountIdState    = remember { mutableStateOf(prefs.getString("account_id", "") ?: "") }
    val gameServerIdState = remember { mutableStateOf(prefs.getString("game_server_id", "") ?: "") }
    val emailState        = remember { mutableStateOf(prefs.getString("email", "") ?: "") }
    // These are delegated reads of the same holders, so the header and rows recompose whenever a
    // holder gets a new value. The holders themselves are what get passed to the save action.
    val nickname by nicknameState
    val accountId by accountIdState
    val gameServerId by gameServerIdState
    val email by emailState
    // Not kept in state: it is read again on every recomposition, with "user" as the default. That
    // default falls to the player label and hides the moderation group.
    val role = prefs.getString("role", "user") ?: "user"

    // ── Диалог редактирования профиля ──────────────────────────────────────────
    val showInfoDialog = remember { mutableStateOf(false) }
    // Declared outside the if, so the saving flag outlives the dialog's drafts. While it is true,
    // the dialog ignores dismiss requests and both of its buttons are disabled.
    val savingInfo = remember { mutableStateOf(false) }
    if (showInfoDialog.value) {
        // The drafts are remembered inside the if, so they are dropped when the dialog closes and
        // re-seeded from the current values each time it opens. Closing without saving therefore
        // discards edits.
        val dNick    = remember { mutableStateOf(nickname) }
        val dAccount = remember { mutableStateOf(accountId) }
        val dServer  = remember { mutableStateOf(gameServerId) }
        val dEmail   = remember { mutableStateOf(email) }
        // Holds the dialog's message; an empty or blank string shows nothing.
        val dErr     = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { if (!savingInfo.value) showInfoDialog.value = false },
            confirmButton = {
                // Checks, sends updateAccount and stores the saved values in the session.
                TextButton(
                    enabled = !savingInfo.value,
                    onClick = SaveSettingsAction(
                        scope, dNick, dAccount, accountIdState, dServer, dEmail, dErr, savingInfo,
                        context, role, nicknameState, gameServerIdState, emailState, showInfoDialog
                    )
                ) {
                    // The label is chosen from the current value of savingInfo, so it changes when
                    // that flag flips.
                    SaveButtonLabel(savingInfo.value)
                }
            },
            dismissButton = {
                TextButton(onClick = CloseInfoDialogAction(showInfoDialog), enabled = !savingInfo.value, content = InfoDialogCancelLabel)
            },
            title = InfoDialogTitle,
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each field's handler wraps only its own draft state, so typing changes the
                    // draft and not the screen's holders.
                    BraronoTextField(
                        value = dNick.value,
                        onValueChange = NicknameChangeHandler(dNick),
                        label = "Никнейм",
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Caps the length only; save checks 9-10 digits when the ID was changed.
                    BraronoTextField(
                        value = dAccount.value,
                        onValueChange = AccountChangeHandler(dAccount),
                        label = "ID аккаунта",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        helper = if (dAccount.value == accountId) "Текущий ID можно оставить как есть" else "9-10 цифр"
                    )
                    // Keeps digits with a cap of 5, e.g. "12-345-6" becomes "12345".
                    BraronoTextField(
                        value = dServer.value,
                        onValueChange = ServerChangeHandler(dServer),
                        label = "ID сервера",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        helper = "3-5 цифр"
                    )
                    // The email draft is not filtered while typing, and the helper text says it
                    // may stay empty.
                    BraronoTextField(
                        value = dEmail.value,
                        onValueChange = EmailChangeHandler(dEmail),
                        label = "Почта",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Email,
                        helper = "Можно оставить пустой"
                    )
                    if (dErr.value.isNotBlank()) Text(dErr.value, color = error, fontSize = 12.sp)
                }
            },
            containerColor = cardBg
        )
    }

    // ── Диалог смены пароля ────────────────────────────────────────────────────
    val showPasswordDialog = remember { mutableStateOf(false) }
    // Same pattern as the profile dialog. The saving flag lives outside the if, while the three
    // password drafts and the message are created empty each time the dialog opens, so nothing
    // typed earlier reappears.
    val savingPassword = remember { mutableStateOf(false) }
    if (showPasswordDialog.value) {
        val currentPass = remember { mutableStateOf("") }
        val newPass = remember { mutableStateOf("") }
        val confirmPass = remember { mutableStateOf("") }
        val dErr = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { if (!savingPassword.value) showPasswordDialog.value = false },
            confirmButton = {
                // Checks the fields, then ChangePasswordTask sends changePassword.
                TextButton(
                    enabled = !savingPassword.value,
                    onClick = ValidatePasswordAction(
                        scope, currentPass, newPass, confirmPass, dErr, savingPassword, context, showPasswordDialog
                    )
                ) {
                    with(SavingButtonLabel(savingPassword)) { invoke() }
                }
            },
            dismissButton = {
                TextButton(onClick = ClosePasswordDialog(showPasswordDialog), enabled = !savingPassword.value, content = PasswordDialogCancelLabel)
            },
            title = PasswordDialogTitle,
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    PasswordField(
                        value = currentPass.value,
                        onValueChange = CurrentPasswordChanged(currentPass),
                        label = "Текущий пароль",
                        modifier = Modifier.fillMaxWidth()
                    )
                    PasswordField(
                        value = newPass.value,
                        onValueChange = NewPasswordChanged(newPass),
                        label = "Новый пароль",
                        modifier = Modifier.fillMaxWidth(),
                        helper = "Минимум 6 символов"
                    )
                    // Marks the confirmation live when it is non-empty and differs from the new
                    // password; an empty confirmation is left unmarked.
                    PasswordField(
                        value = confirmPass.value,
                        onValueChange = ConfirmPasswordChanged(confirmPass),
                        label = "Повторите пароль",
                        modifier = Modifier.fillMaxWidth(),
                        isError = confirmPass.value.isNotEmpty() && confirmPass.value != newPass.value
                    )
                    if (dErr.value.isNotBlank()) Text(dErr.value, color = error, fontSize = 12.sp)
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
            title = SettingsTitle,
            navigationIcon = {
                // Во вкладке таббара кнопка «назад» не нужна
                if (!embedded) {
                    IconButton(onClick = { navController.navigateUp() }, content = SettingsBackIcon)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // Only this inner column scrolls, so the top bar above it stays fixed. The 14dp spacing
        // separates the header card, each group and the logout button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // ── Шапка профиля ──────────────────────────────────────────────────
            // The header opens the profile screen, the only way to its "profile" route.
            Card(
                onClick = { navController.navigate("profile") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                border = BorderStroke(1.dp, border)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Falls back from nickname to account ID to a fixed name. For example, a blank
                    // nickname with account ID "123456789" shows the ID.
                    Text(
                        nickname.ifBlank { accountId.ifBlank { "Аккаунт Brarono" } },
                        color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold
                    )
                    // Only "admin" and "moderator" get their own labels; "user" and any other
                    // value show the player label.
                    val roleTxt = when (role) {
                        "admin" -> "Администратор"
                        "moderator" -> "Модератор"
                        else -> "Игрок"
                    }
                    // The server part is added only when a server ID is set, for example "Игрок ·
                    // ID 123456789 · сервер 2403", or "Игрок · ID 123456789" without one.
                    Text(
                        "$roleTxt · ID $accountId${if (gameServerId.isNotBlank()) " · сервер $gameServerId" else ""}",
                        color = textSecondary, fontSize = 11.sp
                    )
                }
            }

            // ── Группа: Аккаунт ────────────────────────────────────────────────
            SettingsGroup(title = "Аккаунт") {
                // Each of the four profile rows gets its own handler over the same showInfoDialog
                // flag. Blank values show a placeholder subtitle instead.
                SettingsRow(Icons.Default.Badge, "Никнейм",
                    subtitle = nickname.ifBlank { "не задан" },
                    onClick = ShowInfoDialogFromNickname(showInfoDialog))
                SettingsRow(Icons.Default.Tag, "ID аккаунта",
                    subtitle = accountId.ifBlank { "не задан" },
                    onClick = ShowInfoDialogFromAccountId(showInfoDialog))
                SettingsRow(Icons.Default.Dns, "ID сервера",
                    subtitle = gameServerId.ifBlank { "не задан" },
                    onClick = ShowInfoDialogFromServerId(showInfoDialog))
                SettingsRow(Icons.Default.Email, "Почта",
                    subtitle = email.ifBlank { "не привязана" },
                    onClick = ShowInfoDialogFromEmail(showInfoDialog))
                // The password row uses the separate showPasswordDialog flag.
                SettingsRow(Icons.Default.Lock, "Пароль",
                    subtitle = "Сменить пароль аккаунта",
                    onClick = ShowPasswordDialog(showPasswordDialog))
            }

            // ── Группа: Приложение ─────────────────────────────────────────────
            SettingsGroup(title = "Приложение") {
                SettingsRow(Icons.Default.Notifications, "Уведомления",
                    subtitle = "Анонсы турниров и ответы администрации",
                    onClick = { navController.navigate("notifications") })
                // Its handler navigates to my_tournaments, not to its own screen.
                SettingsRow(Icons.Default.EmojiEvents, "Мои турниры",
                    subtitle = "Заявки и результаты",
                    onClick = { navController.navigate("my_tournaments") {
                        // With inclusive false, this removes the entries above the profile route
                        // and keeps profile itself before pushing my_tournaments. When profile is
                        // not on the back stack, nothing is popped.
                        popUpTo("profile") { inclusive = false }
                    } })
                SettingsRow(Icons.Default.Leaderboard, "Топ игроков",
                    subtitle = "Рейтинг сообщества Brarono",
                    onClick = { navController.navigate("leaderboard") })
                SettingsRow(Icons.Default.Public, "Официальный сайт",
                    subtitle = "tourney-site.example",
                    onClick = OpenWebsite(context))
            }

            // ── Группа: Модерация (только admin/moderator) ─────────────────────
            if (role == "admin" || role == "moderator") {
                // The group title and the row label switch on role. highlight turns this row's
                // icon orange to set it apart.
                SettingsGroup(title = if (role == "admin") "Администрирование" else "Модерация") {
                    SettingsRow(Icons.Default.AdminPanelSettings, if (role == "admin") "Админ-панель" else "Панель модератора",
                        subtitle = "Турниры, участники, блокировки",
                        highlight = true,
                        onClick = { navController.navigate("admin") }
                    )
                }
            }

            // ── Группа: О приложении ───────────────────────────────────────────
            SettingsGroup(title = "О приложении") {
                // Reads the version name from BuildConfig. The empty onClick keeps the row
                // tappable with no effect.
                SettingsRow(Icons.Default.Info, "Версия",
                    subtitle = BuildConfig.VERSION_NAME, onClick = {})
            }

            // ── Выйти ──────────────────────────────────────────────────────────
            OutlinedButton(
                onClick = {
                    SessionStore.clear(context)
                    Toast.makeText(context, "Вы вышли из аккаунта", Toast.LENGTH_SHORT).show()
                    navController.navigate("login", NavigateOptionsPopUpToRoot)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = error),
                border = BorderStroke(1.dp, error.copy(alpha = 0.4f)),
                content = LogoutButtonContent
            )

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
    // The title is shown uppercased above the card, so "Аккаунт" becomes "АККАУНТ". Rows go inside
    // the card's column with only 4dp vertical padding, and each row supplies its own horizontal
    // padding.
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
            Column(modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp)) {
                content()
            }
        }
    }
}

/** Строка настроек: иконка + название + описание + шеврон. */
@Composable
private fun SettingsRow(icon: ImageVector, title: String, subtitle: String, highlight: Boolean = false, onClick: () -> Unit) {
    // The whole padded row is the click target, because clickable comes before padding in the
    // modifier chain.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // highlight only swaps the icon tint from blue to orange; the rest of the row looks the
        // same.
        Icon(icon, null, modifier = Modifier.size(18.dp),
            tint = if (highlight) accentOrange else accentBlue)
        // weight(1f) lets the text column take the remaining width, which pushes the chevron to
        // the right edge. A blank subtitle is left out, so the title sits alone.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = textSecondary, fontSize = 11.sp)
            }
        }
        Icon(Icons.Default.ChevronRight, null, modifier = Modifier.size(16.dp), tint = textSecondary)
    }
}

/**
 * Keeps only characters for which isDigit is true, so "12-345" becomes "12345". isDigit also
 * accepts non-ASCII Unicode digits.
 */
internal fun String.digitsOnly(): String = filter { it.isDigit() }
