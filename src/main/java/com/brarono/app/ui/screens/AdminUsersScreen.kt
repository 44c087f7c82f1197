/*
 * Shows an admin screen that loads the account list from the server, filters it on the client by a
 * search string and a role tab, and lets the operator act on one account through chained dialogs.
 * A tap on a card stores the account in actionTarget. The action dialog then clears that state and
 * moves the same account into banTarget, roleTarget or rewardTarget. Each dialog is shown only
 * while its state is non-null. Network calls run in the screen's coroutine scope, and loadUsers
 * replaces the list and drives the isLoading spinner, which hides the list while it is on.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.BanUserRequest
import com.brarono.app.models.KickUserRequest
import com.brarono.app.models.UserData
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.*
import com.brarono.app.ui.theme.error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminUsersScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Preferences are read again on every recomposition, so a change to the stored id or role
    // shows up the next time the screen redraws.
    val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
    // A missing stored id becomes an empty string, and that empty string is what gets sent as the
    // admin id in later requests.
    val adminId = prefs.getString("user_id", "") ?: ""
    // Only the exact role "admin" gives true; a moderator, any other string or a missing role
    // (which defaults to "user") gives false.
    val isAdmin = prefs.getString("role", "user") == "admin"

    // The list starts empty, and isLoading starts false, so the spinner only appears once
    // loadUsers sets it.
    val users = remember { mutableStateOf<List<UserData>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    // Поиск по аккаунту/нику/game id + вкладка роли — клиентская фильтрация,
    // список один и тот же пока его не обновили.
    val search = remember { mutableStateOf("") }
    // These keys must match both the chips below and the when branches in the filter.
    val filter = remember { mutableStateOf("all") } // all | players | moderators | admins | banned
    // actionTarget: какой аккаунт выбрали на общем списке. Из этого диалога
    // открываются остальные три.
    val actionTarget = remember { mutableStateOf<UserData?>(null) }
    // banTarget, roleTarget and rewardTarget are each filled only from the action dialog, after
    // actionTarget has been cleared, so at most one dialog is on screen.
    val banTarget = remember { mutableStateOf<UserData?>(null) }
    val roleTarget = remember { mutableStateOf<UserData?>(null) }
    val rewardTarget = remember { mutableStateOf<UserData?>(null) }

    // Keyed on Unit, this runs once when the screen enters composition; later recompositions do
    // not reload the list.
    LaunchedEffect(Unit) { loadUsers(scope, isLoading, context, adminId, users) }

    // Фильтрация по поисковой строке и вкладке роли.
    // Поиск смотрит в account_id, nickname и game_server_id.
    val visible = users.value.filter { u ->
        val q = search.value
        // A blank query, including one made only of spaces, matches every account. Example: q =
        // "ab" matches the nickname "Abel" because the comparison ignores case.
        val matchesSearch = q.isBlank() ||
            u.account_id.contains(q, ignoreCase = true) ||
            u.nickname.contains(q, ignoreCase = true) ||
            u.game_server_id.contains(q, ignoreCase = true)
        // The players tab matches the role "user" exactly. Banned accounts still appear under
        // their own role tab, so a banned moderator shows under both Модеры and Баны. An account
        // with any other role string only appears under the all tab.
        val matchesFilter = when (filter.value) {
            "moderators" -> u.role == "moderator"
            "admins" -> u.role == "admin"
            "banned" -> u.banned
            "players" -> u.role == "user"
            else -> true
        }
        matchesSearch && matchesFilter
    }

    // ===== Диалог действий для выбранного игрока =====
    actionTarget.value?.let { t ->
        AlertDialog(
            onDismissRequest = { actionTarget.value = null },
            confirmButton = {
                TextButton(
                    onClick = { actionTarget.value = null },
                    content = ComposableSingletonsAdminUsersScreen.actionsCloseLabel
                )
            },
            title = {
                Column {
                    // Falls back to the account id when the nickname is blank, unlike the card,
                    // which shows a dash.
                    Text(t.nickname.ifBlank { t.account_id }, color = textPrimary)
                    Text("ID ${t.account_id}", color = textSecondary, fontSize = 11.sp)
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Clearing actionTarget before setting rewardTarget closes this dialog in the
                    // same frame the reward dialog opens.
                    ActionRow(Icons.Filled.EmojiEvents, "Выдать награду", onClick = {
                        val target = t
                        actionTarget.value = null
                        rewardTarget.value = target
                    })
                    // Navigates away without passing the selected account along.
                    ActionRow(Icons.Filled.Forum, "Написать уведомление", onClick = {
                        actionTarget.value = null
                        navController.navigate("admin/notify")
                    })
                    // The dialog closes at once, before the request returns; the outcome only
                    // arrives as a toast, and the list is not reloaded afterwards.
                    ActionRow(Icons.Filled.Logout, "Завершить сеанс (кик)", onClick = {
                        scope.launch {
                            try {
                                // The kick request is built from t.id, not from account_id.
                                val r = RetrofitClient.api(context)
                                    .kickUser(KickUserRequest(t.id))
                                // Any non-2xx response gets the same generic failure message.
                                Toast.makeText(
                                    context,
                                    if (r.isSuccessful) "Сеанс завершён" else "Не удалось",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                // Any exception in the request, such as a failed connection, ends
                                // here with the same no-connection message.
                                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                        actionTarget.value = null
                    })
                    // Ban and role change are offered only when the stored role is admin; other
                    // roles see reward, notify and kick only.
                    if (isAdmin) {
                        // The icon and label flip on t.banned, so the same row either blocks or
                        // unblocks; it is tinted with the error colour.
                        ActionRow(
                            if (t.banned) Icons.Filled.LockOpen else Icons.Filled.Block,
                            if (t.banned) "Разблокировать" else "Заблокировать",
                            error,
                            onClick = {
                                val target = t
                                actionTarget.value = null
                                banTarget.value = target
                            }
                        )
                        ActionRow(Icons.Filled.ManageAccounts, "Изменить роль", onClick = {
                            val target = t
                            actionTarget.value = null
                            roleTarget.value = target
                        })
                    }
                }
            },
            containerColor = cardBg
        )
    }

    // ===== Диалог бана/разбана =====
    banTarget.value?.let { t ->
        // Текст причины; при каждом открытии диалога берётся из ban_reason аккаунта.
        val reason = remember { mutableStateOf(t.ban_reason) }
        // The banned state comes from the snapshot passed into the dialog. It is not reread from
        // the list, so a reload while the dialog is open does not change what the dialog does.
        val isBanned = t.banned
        AlertDialog(
            onDismissRequest = { banTarget.value = null },
            confirmButton = {
                TextButton(onClick = {
                    val target = t
                    val wasBanned = isBanned
                    scope.launch {
                        // The spinner goes on before the request, hiding the list for the whole
                        // call.
                        isLoading.value = true
                        try {
                            // The second field is !wasBanned, so the request asks for the opposite
                            // state: a banned account gets false and is unbanned. When unbanning,
                            // the reason field is hidden, so the stored ban_reason is sent back
                            // unchanged.
                            val r = RetrofitClient.api(context).banUser(
                                BanUserRequest(target.id, !wasBanned, reason.value)
                            )
                            if (r.isSuccessful) {
                                Toast.makeText(
                                    context,
                                    if (wasBanned) "Разблокирован" else "Заблокирован",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // The list is reloaded only on success, so the BAN badge and the
                                // Banned tab follow the server rather than a local guess. The reload
                                // turns the spinner off when it ends.
                                loadUsers(scope, isLoading, context, adminId, users)
                                // Returning here skips the line that turns the spinner off. The
                                // spinner then stays on until the reload that was just started
                                // finishes.
                                return@launch
                            } else {
                                Toast.makeText(
                                    context, "Не удалось обновить", Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(
                                context, "Нет связи с сервером", Toast.LENGTH_SHORT
                            ).show()
                        }
                        // This runs only after a failed response or a caught exception; in those
                        // cases the list is left as it was.
                        isLoading.value = false
                    }
                    banTarget.value = null
                }) { Text(if (isBanned) "Разблокировать" else "Заблокировать") }
            },
            dismissButton = {
                TextButton(
                    onClick = { banTarget.value = null },
                    content = ComposableSingletonsAdminUsersScreen.banCancelLabel
                )
            },
            title = {
                Text(
                    if (isBanned) "Разблокировать?" else "Заблокировать игрока?",
                    color = textPrimary
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        if (isBanned)
                            "Игрок ${t.getDisplayName()} снова сможет войти в Brarono."
                        else
                            "Игрок ${t.getDisplayName()} потеряет доступ к приложению на всех устройствах.",
                        color = textSecondary, fontSize = 12.sp
                    )
                    // The reason can only be edited when banning.
                    if (!isBanned) {
                        OutlinedTextField(
                            value = reason.value, onValueChange = { reason.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = ComposableSingletonsAdminUsersScreen.banReasonLabel,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                                cursorColor = error,
                                focusedBorderColor = error, unfocusedBorderColor = border
                            )
                        )
                    }
                }
            },
            containerColor = cardBg
        )
    }

    // ===== Диалог смены роли =====
    roleTarget.value?.let { t ->
        val newRole = remember { mutableStateOf(t.role) }
        // newRole starts at the account's current role and stays local until the save handler is
        // run. That handler receives the scope, the target, the chosen role, the spinner state,
        // the admin id, the list state and roleTarget. Dismissing the dialog and pressing cancel
        // use the same close action.
        AlertDialog(
            onDismissRequest = CloseRoleDialogAction(roleTarget),
            confirmButton = {
                TextButton(
                    onClick = SetRoleClickAction(
                        scope, context, t, newRole, isLoading, adminId, users, roleTarget
                    ),
                    content = ComposableSingletonsAdminUsersScreen.roleSaveLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = CloseRoleDialogAction(roleTarget),
                    content = ComposableSingletonsAdminUsersScreen.roleCancelLabel
                )
            },
            title = { Text("Роль игрока ${t.getDisplayName()}", color = textPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Only these three role strings can be chosen. An account whose role is none
                    // of them opens with no radio button selected until one is tapped.
                    listOf(
                        "user" to "Игрок",
                        "moderator" to "Модератор — турниры и участники",
                        "admin" to "Администратор — полный доступ"
                    ).forEach { (v, label) ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable(onClick = SelectRoleFromListAction(v, newRole))
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Tapping the radio button and tapping the row are handled separately,
                            // but both are given the same value v, so either one selects that
                            // role.
                            RadioButton(
                                selected = newRole.value == v,
                                onClick = SelectRoleAction(v, newRole),
                                colors = RadioButtonDefaults.colors(selectedColor = accentBlue)
                            )
                            Text(label, color = textPrimary, fontSize = 13.sp)
                        }
                    }
                }
            },
            containerColor = cardBg
        )
    }

    // ===== Диалог отправки награды =====
    rewardTarget.value?.let { t ->
        val title = remember { mutableStateOf("") }
        // title and body are remembered inside this let block. When rewardTarget is cleared the
        // block leaves composition, so each opening starts with empty fields.
        val body = remember { mutableStateOf("") }
        // The award handler is given the title, the body, the admin id and the target account,
        // along with the scope, the context and rewardTarget.
        AlertDialog(
            onDismissRequest = CloseRewardDialogAction(rewardTarget),
            confirmButton = {
                // A blank title sends nothing; the dialog closes either way.
                TextButton(
                    onClick = AwardRewardClickAction(
                        scope, title, context, adminId, t, body, rewardTarget
                    ),
                    content = ComposableSingletonsAdminUsersScreen.rewardAwardLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = CloseRewardDialogAction(rewardTarget),
                    content = ComposableSingletonsAdminUsersScreen.rewardCancelLabel
                )
            },
            title = { Text("Награда для ${t.getDisplayName()}", color = textPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The reward fields use the orange accent, the ban field uses the error
                    // colour, and the search field uses blue.
                    OutlinedTextField(
                        value = title.value, onValueChange = RewardTitleChangeAction(title),
                        modifier = Modifier.fillMaxWidth(),
                        label = ComposableSingletonsAdminUsersScreen.rewardTitleLabel,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                            cursorColor = accentOrange,
                            focusedBorderColor = accentOrange, unfocusedBorderColor = border
                        )
                    )
                    OutlinedTextField(
                        value = body.value, onValueChange = RewardDescChangeAction(body),
                        modifier = Modifier.fillMaxWidth(),
                        label = ComposableSingletonsAdminUsersScreen.rewardDescriptionLabel,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                            cursorColor = accentOrange,
                            focusedBorderColor = accentOrange, unfocusedBorderColor = border
                        )
                    )
                }
            },
            containerColor = cardBg
        )
    }

    // This is the root layout; the dialogs declared above are drawn over it rather than inside it.
    Column(
        modifier = Modifier.fillMaxSize().background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The count is the size of the whole loaded list, not of the filtered one. Example: with
        // 40 accounts loaded and a search that leaves 3 cards, the title still reads 40.
        TopAppBar(
            title = { Text("Пользователи (${users.value.size})", color = textPrimary) },
            navigationIcon = {
                IconButton(
                    onClick = { navController.popBackStack() },
                    content = ComposableSingletonsAdminUsersScreen.backIcon
                )
            },
            actions = {
                IconButton(
                    onClick = ReloadUsersAction(scope, isLoading, context, adminId, users),
                    content = ComposableSingletonsAdminUsersScreen.refreshIcon
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // ===== Поиск по аккаунту / нику / game id =====
        OutlinedTextField(
            value = search.value, onValueChange = { search.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            placeholder = ComposableSingletonsAdminUsersScreen.searchPlaceholder,
            leadingIcon = ComposableSingletonsAdminUsersScreen.searchIcon,
            singleLine = true, shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                cursorColor = accentBlue,
                focusedBorderColor = accentBlue, unfocusedBorderColor = border
            )
        )

        // ===== Вкладки ролей =====
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each key must equal a branch in the filter's when; an unmatched key would fall
            // through to showing everything.
            listOf(
                "all" to "Все",
                "players" to "Игроки",
                "moderators" to "Модеры",
                "admins" to "Админы",
                "banned" to "Баны"
            ).forEach { (key, label) ->
                FilterChip(
                    selected = filter.value == key,
                    onClick = { filter.value = key },
                    label = { Text(label, fontSize = 11.sp) },
                    colors = FilterChipDefaults.filterChipColors(
                        labelColor = textSecondary,
                        selectedContainerColor = accentBlue.copy(alpha = 0.2f),
                        selectedLabelColor = accentBlue
                    )
                )
            }
        }

        // While loading, the cards are replaced by a spinner, but the search field and tabs above
        // stay usable.
        if (isLoading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
        } else {
            // visible is recomputed on every recomposition, so typing or switching tabs updates
            // the cards at once without any new request.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The user id is the item key. Compose's lazy lists throw on duplicate keys, so two
                // users with the same id would crash this list.
                items(visible.size, key = { UserIdSelector(visible[it]) }) {
                    AdminUserItem(visible, actionTarget)(this, it)
                }
            }
        }
    }
}

/**
 * Fetches the account list and swaps it into users, turning the spinner on at the start and off at
 * the end. It is started by the first composition, the refresh button and a successful ban change.
 */
fun loadUsers(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    context: Context,
    adminId: String,
    users: MutableState<List<UserData>>
) {
    // The spinner is set before the coroutine starts, so it shows in the same frame in which
    // loading is requested.
    isLoading.value = true
    scope.launch {
        try {
            // adminId is passed as given; it is an empty string when no id was stored.
            val response = RetrofitClient.api(context).getAllUsers(adminId)
            if (response.isSuccessful) {
                // A successful response with a null body empties the list, while a failed response
                // keeps the previous list.
                users.value = response.body()?.users ?: emptyList()
            } else {
                // A failed response and an exception both leave users untouched.
                Toast.makeText(context, "Не удалось загрузить список", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
        }
        // This runs after a success, a failed response or a caught exception, so the spinner does
        // not stay on after any of them.
        isLoading.value = false
    }
}

// A tap on the card opens the action dialog for this user.
fun userClickAction(user: UserData, actionTarget: MutableState<UserData?>) {
    SetActionTargetAction(user, actionTarget)()
}

// Содержимое карточки пользователя: ник, роль, бан и оба ID; меню открывает действия.
@Composable
fun userCardContent(u: UserData, actionTarget: MutableState<UserData?>) {
    // The text column takes all remaining width through weight(1f), which keeps the menu button
    // pinned to the end of the card.
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Column(Modifier.weight(1f)) {
            // Ник + роль + бан-бейдж на одной линии.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank nickname is shown as a dash here, while the action dialog shows the
                // account id instead.
                Text(u.nickname.ifBlank { "—" },
                    color = textPrimary, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.width(6.dp))
                RoleBadge(u.role)
                // The ban badge and its spacer are only added for banned accounts.
                if (u.banned) {
                    Spacer(Modifier.width(4.dp))
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = error.copy(alpha = 0.15f),
                        content = ComposableSingletonsAdminUsersScreen.bannedBadge
                    )
                }
            }
            Text("Аккаунт ${u.account_id}",
                color = textSecondary, fontSize = 12.sp)
            Text("Игровой ID ${u.game_server_id}",
                color = textSecondary, fontSize = 12.sp)
        }
        // The menu button is given the same account and the same actionTarget that the action
        // dialog reads.
        IconButton(
            onClick = SetActionTargetFromMenuAction(u, actionTarget),
            content = ComposableSingletonsAdminUsersScreen.actionsIcon
        )
    }
}

// Бейдж роли; для обычных игроков ничего не рисует.
@Composable
private fun RoleBadge(role: String) {
    // The else branch returns before anything is drawn, so "user" and any unknown role get no
    // badge. Example: "admin" gives the label "ADMIN" in accentOrange, drawn on that colour at 15%
    // alpha.
    val (label, color) = when (role) {
        "admin" -> "ADMIN" to accentOrange
        "moderator" -> "MOD" to warning
        else -> return
    }
    Surface(shape = RoundedCornerShape(4.dp), color = color.copy(alpha = 0.15f)) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
            color = color, fontSize = 8.sp, fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Draws one tappable line of the action dialog. Its colour defaults to textPrimary, and the ban
 * row passes the error colour instead.
 */
@Composable
private fun ActionRow(
    icon: ImageVector,
    title: String,
    color: Color = textPrimary,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the touch area also covers the padding around the
    // icon and text.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The icon has no content description, so the title text is the only label for this row.
        Icon(icon, null, tint = color, modifier = Modifier.size(18.dp))
        Text(title, color = color, fontSize = 13.sp)
    }
}
