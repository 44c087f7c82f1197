/*
 * Shows the signed-in player's profile: name, rank badge, IDs, statistics, navigation buttons, an
 * admin button for staff, rewards, tournament registrations, a website link and logout. The user
 * id comes from the "tourney_prefs" preferences. A local suspend load fetches the profile, and
 * LaunchedEffect calls it on entry. The rank dialog saves the chosen rank with updateProfile and,
 * on success, closes and calls load again. Delegated state covers what only this function touches.
 * The dialog, menu and rank use MutableState holders because the helper functions and action
 * objects at the end of the file read and write them.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.PlayerStats
import com.brarono.app.models.UpdateProfileRequest
import com.brarono.app.models.UserProfileResponse
import com.brarono.app.network.RetrofitClient
import com.brarono.app.network.SessionStore
import com.brarono.app.ui.components.MLBB_RANK_LIST
import com.brarono.app.ui.components.RankBadge
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Профиль игрока: ранг, статистика, награды и заявки. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(navController: NavController) {
    // The context serves the preferences read, the API calls, the toasts and logout.
    val context = LocalContext.current
    // Saving the rank launches in this scope, so the save is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The id is read again on every recomposition. A missing key or a null result becomes "".
    val userId = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE).getString("user_id", "") ?: ""

    // profile stays null until the first successful load. A later failed load does not clear it,
    // so the old data stays on screen.
    var profile by remember { mutableStateOf<UserProfileResponse?>(null) }
    // This starts true so the spinner shows before the first response.
    var loading by remember { mutableStateOf(true) }
    // The message is shown only when there is no profile to display.
    var loadError by remember { mutableStateOf("") }
    val showEditDialog = remember { mutableStateOf(false) }
    // This holds the rank picked in the dialog. It is overwritten with the server's rank after
    // every successful load.
    val newRank = remember { mutableStateOf("") }
    // This flag controls whether the rank dropdown is open. RankMenuItems and RankMenuDismiss
    // close it, and onExpandedChange sets it.
    val expanded = remember { mutableStateOf(false) }
    // While true, the save button is disabled and dismissing the dialog is ignored.
    var savingRank by remember { mutableStateOf(false) }

    // This local function is defined anew on each composition but closes over the same remembered
    // state. LaunchedEffect and the save handler both call it.
    suspend fun load() {
        loading = true
        try {
            val response = RetrofitClient.api(context).getUserProfile(userId)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                profile = body
                // A null rank becomes "", which keeps the save button disabled until a rank is
                // picked. An unsaved pick is discarded on reload.
                newRank.value = body.user.rank ?: ""
                // The error is cleared only on success. A failed load keeps any old profile and
                // sets a new message.
                loadError = ""
            } else {
                loadError = "Не удалось загрузить профиль"
            }
        } catch (e: Exception) {
            loadError = "Нет связи с сервером"
        }
        // This runs after the try/catch, so the loading flag clears on every path that completes.
        loading = false
    }

    // Keyed on userId, so the profile is fetched again if the stored id differs at a later
    // recomposition.
    LaunchedEffect(userId) { load() }

    // ── Диалог выбора ранга ────────────────────────────────────────────────────
    if (showEditDialog.value) {
        // Both outside taps and the back press close the dialog, but only when no save is in
        // flight.
        AlertDialog(
            onDismissRequest = { if (!savingRank) writeShowEditDialog(showEditDialog, false) },
            confirmButton = {
                TextButton(
                    enabled = !savingRank && newRank.value.isNotEmpty(),
                    onClick = {
                        savingRank = true
                        scope.launch {
                            try {
                                // The current avatar_url is sent with the new rank. It is "" when
                                // no profile is loaded.
                                val user = profile?.user
                                val response = RetrofitClient.api(context).updateProfile(
                                    UpdateProfileRequest(user_id = userId, avatar_url = user?.avatar_url ?: "", rank = newRank.value)
                                )
                                // The save counts only when the HTTP call succeeds and the body
                                // reports success == true. Otherwise the server's error text or a
                                // fallback message is toasted.
                                if (response.isSuccessful && response.body()?.success == true) {
                                    // The dialog closes before the reload. Because profile is
                                    // already set, the reload keeps the content visible instead of
                                    // showing the spinner.
                                    writeShowEditDialog(showEditDialog, false)
                                    load()
                                } else {
                                    // The dialog stays open on failure, so the chosen rank can be
                                    // saved again.
                                    Toast.makeText(context, response.body()?.error ?: "Не удалось сохранить ранг", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
                            }
                            // This runs after the reload finishes on success, and after the toast
                            // on failure or exception.
                            savingRank = false
                        }
                    },
                    content = SaveLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { writeShowEditDialog(showEditDialog, false) }) {
                    Text("Отмена", color = textSecondary)
                }
            },
            title = { Text("Ранг MLBB", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                ExposedDropdownMenuBox(
                    expanded = readExpanded(expanded),
                    onExpandedChange = { expanded.value = it },
                    content = rankDropdownContent(newRank, expanded) { Text("Ранг") }
                )
            },
            containerColor = cardBg
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        // The bar's title and icons come from shared objects. The edit icon opens the rank dialog,
        // and the other icon goes to settings.
        TopAppBar(
            title = ProfileTitle,
            navigationIcon = { IconButton(onClick = NavigateBack(navController)) { BackIcon() } },
            actions = {
                IconButton(onClick = ShowEditDialogAction(showEditDialog)) { EditIcon() }
                IconButton(onClick = NavigateToSettingsAction(navController)) { SettingsIcon() }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // This local copy lets the checks below treat data as non-null.
        val data = profile
        // The spinner shows only when there is nothing to display yet. With loading true and
        // profile null, the spinner appears. With loading false and profile null, the error text
        // appears. Any loaded profile shows the content even during a reload.
        if (loading && data == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
            // return@Column leaves the Column's content lambda, so nothing below is composed in
            // this state.
            return@Column
        }
        // This is reached only after loading has finished without a profile, so loadError holds
        // the reason.
        if (data == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(loadError, color = error)
            }
            return@Column
        }
        val user = data.user
        // Missing stats fall back to a default-constructed PlayerStats, so the lines below always
        // have values.
        val stats = data.stats ?: PlayerStats()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // ── Шапка ──────────────────────────────────────────────────────────
            ProfileCard {
                Text(user.getDisplayName(), color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                RankBadge(rank = user.rank, rankKey = user.rank_key)
                // The server part is appended only when game_server_id is not blank. For example,
                // this gives "ID 123 · сервер 45" or just "ID 123".
                Text(
                    "ID ${user.account_id}${if (user.game_server_id.isNotBlank()) " · сервер ${user.game_server_id}" else ""}",
                    color = textSecondary, fontSize = 12.sp
                )
            }

            // ── Статистика ─────────────────────────────────────────────────────
            ProfileCard {
                Text("Статистика", color = textPrimary, fontWeight = FontWeight.SemiBold)
                StatLine("Матчей сыграно", stats.played)
                StatLine("Победы / поражения", "${stats.winCount} / ${stats.lossCount}")
                // winRate is printed as it is with "%" appended. No rounding happens here.
                StatLine("Винрейт", "${stats.winRate}%")
                StatLine("Очки", stats.pointCount)
                StatLine("Турниров сыграно", stats.tournamentsJoined)
                StatLine("Турниров выиграно", stats.tournamentsWon)
            }

            // Each button gets weight 1f, so the two split the row's width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = NavigateMyTournaments(navController), modifier = Modifier.weight(1f), content = TournamentsLabel)
                OutlinedButton(onClick = NavigateLeaderboard(navController), modifier = Modifier.weight(1f), content = TopPlayersLabel)
            }
            OutlinedButton(
                onClick = SettingsMenuNavigateAction(navController),
                modifier = Modifier.fillMaxWidth(),
                content = EditDataLabel
            )
            // The admin-panel button is added only for users whose isStaff() returns true.
            if (user.isStaff()) {
                Button(
                    onClick = NavigateToAdmin(navController),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = accentOrange)
                ) {
                    Text("Админ-панель")
                }
            }

            // ── Награды ────────────────────────────────────────────────────────
            ProfileCard {
                Text("Награды", color = textPrimary, fontWeight = FontWeight.SemiBold)
                // The placeholder shows only for an empty list. Otherwise each reward gets a title
                // line and, if it is non-blank, a description.
                if (data.rewards.isEmpty()) Text("Наград пока нет", color = textSecondary, fontSize = 12.sp)
                data.rewards.forEach { reward ->
                    Text(reward.title, color = textPrimary, fontSize = 13.sp)
                    if (reward.description.isNotBlank()) Text(reward.description, color = textSecondary, fontSize = 11.sp)
                }
            }

            // ── Заявки ─────────────────────────────────────────────────────────
            ProfileCard {
                Text("Заявки на турниры", color = textPrimary, fontWeight = FontWeight.SemiBold)
                // Each registration shows its title, then its own status and the tournament's
                // status joined by " · ".
                if (data.tournaments.isEmpty()) Text("Заявок пока нет", color = textSecondary, fontSize = 12.sp)
                data.tournaments.forEach { reg ->
                    Text(reg.title, color = textPrimary, fontSize = 13.sp)
                    Text("${reg.status} · ${reg.tournament_status}", color = textSecondary, fontSize = 11.sp)
                }
            }

            // OpenWebsite receives the context it needs to launch the site.
            TextButton(onClick = OpenWebsite(context), modifier = Modifier.fillMaxWidth()) {
                Text("Официальный сайт", color = accentBlue)
            }
            OutlinedButton(
                onClick = {
                    // Logging out drops the whole back stack.
                    SessionStore.clear(context)
                    navController.navigate("login", NavigateOptions)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = error),
                border = BorderStroke(1.dp, error.copy(alpha = 0.4f))
            ) {
                Text("Выйти")
            }
        }
    }
}

/**
 * Gives every section the same full-width bordered card and a padded column with 8dp spacing
 * between children.
 */
@Composable
private fun ProfileCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, border)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            content()
        }
    }
}

/**
 * value is rendered with toString, so both numbers and preformatted strings such as "3 / 2" fit.
 */
@Composable
private fun StatLine(label: String, value: Any) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = textSecondary, fontSize = 12.sp)
        Text(value.toString(), color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

// ── Pieces the rank picker and the edit action call ────────────────────────────

internal fun writeShowEditDialog(showEditDialog: MutableState<Boolean>, value: Boolean) {
    // The dialog shows on the next recomposition after this becomes true and disappears when it
    // becomes false.
    showEditDialog.value = value
}

/**
 * This reads the rank currently chosen in the dialog, which is "" until a load or a pick sets it.
 */
internal fun readNewRank(newRank: MutableState<String>): String = newRank.value

/**
 * This reads the dropdown's open state for ExposedDropdownMenuBox.
 */
internal fun readExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value

// The rank field is read-only: the menu sets it.
internal val rankFieldOnValueChange: (String) -> Unit = {}

/**
 * The arrow's direction follows the same expanded holder that opens and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RankFieldTrailingIcon(expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}

/**
 * Closing the menu this way leaves newRank unchanged.
 */
internal class RankMenuDismiss(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}

/**
 * Each entry of MLBB_RANK_LIST becomes one menu item, and only the entry's first component, the
 * name, is used. Picking an item stores that name as the rank to save and closes the menu.
 */
@Composable
internal fun RankMenuItems(newRank: MutableState<String>, expanded: MutableState<Boolean>) {
    MLBB_RANK_LIST.forEach { (name, _) ->
        DropdownMenuItem(
            text = { Text(name) },
            onClick = {
                newRank.value = name
                expanded.value = false
            }
        )
    }
}
