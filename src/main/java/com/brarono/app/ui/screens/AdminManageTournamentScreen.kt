/*
 * Builds the admin screen for one tournament. It shows the tournament's status controls, the
 * bracket with score entry, the teams, the payments and the participants, and it can delete the
 * tournament. The screen keeps its data in MutableState holders created here. It passes the same
 * holders to every helper, so a helper's network work writes straight back into what the screen
 * shows. loadAll fills all five holders, and each write action (status change, bracket generation,
 * result save, payment confirmation) ends by reloading through it. Role and user id come from
 * shared preferences, and the role decides only whether the delete icon appears.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.BracketRequest
import com.brarono.app.models.Match
import com.brarono.app.models.Participant
import com.brarono.app.models.Payment
import com.brarono.app.models.ConfirmPaymentRequest
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.models.UpdateStatusRequest
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.success
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import com.brarono.app.ui.theme.warning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Управление турниром (админка): статус, турнирная сетка с вводом счёта,
 * команды, оплаты и участники.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminManageTournamentScreen(navController: NavController, tournamentId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The role and user id are read from this preferences file on every recomposition. They are
    // not remembered, so a change to the stored values shows on the next recomposition.
    val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
    // A missing id falls back to the empty default. It is still passed as-is to every request that
    // takes an admin id.
    val adminId = prefs.getString("user_id", "") ?: ""

    // Each holder is kept as a MutableState and also as a delegated read. Helpers get the
    // MutableState so they can write, and reading the delegated value here is what makes the
    // screen recompose when they do.
    val tournamentState = remember { mutableStateOf<Tournament?>(null) }
    val tournament by tournamentState
    val participantsState = remember { mutableStateOf<List<Participant>>(emptyList()) }
    val participants by participantsState
    val matchesState = remember { mutableStateOf<List<Match>>(emptyList()) }
    val matches by matchesState
    val teamsState = remember { mutableStateOf<List<Team>>(emptyList()) }
    val teams by teamsState
    val paymentsState = remember { mutableStateOf<List<Payment>>(emptyList()) }
    val payments by paymentsState
    // This flag is shared with loadAll, which turns it on before its requests and off after them.
    // While it is on, the whole list below is swapped for a spinner.
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    val showDeleteDialogState = remember { mutableStateOf(false) }
    val showDeleteDialog by showDeleteDialogState

    // A missing role counts as "user". Only exactly "admin" shows the delete icon; the status
    // buttons below are not gated by this flag.
    val isAdmin = (prefs.getString("role", "user") ?: "user") == "admin"

    // Keying on Unit runs the initial load once, when the screen enters composition, and never on
    // recomposition. Later loads come from the refresh icon, the Обновить button or the write
    // actions.
    LaunchedEffect(Unit) { LoadAllAction(scope, isLoadingState, context, tournamentId, adminId, tournamentState, teamsState, participantsState, matchesState, paymentsState)() }

    // The dialog stays visible as long as the flag is true. Both the dismiss path and the cancel
    // button are built from the same holder so they clear the same flag.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = HideDeleteDialog(showDeleteDialogState),
            title = { DeleteTournamentDialogTitle.invoke() },
            text = {
                Text(
                    "Турнир «${tournament?.title ?: ""}» будет удалён вместе с заявками, оплатами и сеткой. " +
                        "Участники получат уведомление.",
                    color = textSecondary, fontSize = 12.sp,
                )
            },
            confirmButton = {
                TextButton(onClick = DeleteTournamentClick(scope, showDeleteDialogState, context, tournamentId, navController)) {
                    // The confirm action gets the navController, so it can leave the screen once
                    // the tournament is gone.
                    Text("Удалить", color = Color(0xFFE07070))
                }
            },
            dismissButton = {
                TextButton(onClick = HideDeleteDialog(showDeleteDialogState)) { DeleteDialogCancelLabel.invoke(this) }
            },
            containerColor = cardBg,
        )
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = { ManageTournamentTitle.invoke() },
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { ManageTournamentBackIcon.invoke() } },
            actions = {
                if (isAdmin) {
                    // Tapping the icon only raises the dialog flag; nothing is deleted until the
                    // dialog's confirm button is pressed.
                    IconButton(onClick = ShowDeleteDialog(showDeleteDialogState)) { DeleteTournamentIcon.invoke() }
                }
                IconButton(onClick = ReloadAllClick(scope, isLoadingState, context, tournamentId, adminId, tournamentState, teamsState, participantsState, matchesState, paymentsState)) { ManageTournamentRefreshIcon.invoke() }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background),
        )

        // The spinner takes the place of the LazyColumn, so every reload removes the match rows
        // from composition. Any scores typed but not yet saved are lost, because their state is
        // remembered inside those rows.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accentBlue) }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The tournament holder itself is handed over, so this item shows fresh data after
                // each reload without being rebuilt.
                item { TournamentItem(tournamentState)(this) }

                item {
                    // Управление статусом
                    val status = tournament?.status ?: "open"
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text("Управление статусом:", color = textSecondary, fontSize = 11.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Status moves forward only through these branches: soon→open,
                                // open→soon, soon or open→live, live→finished. For example, "open"
                                // shows Soon, Live and Обновить, while "finished" or any status
                                // not named here shows only Обновить.
                                if (status == "soon") {
                                    OutlinedButton(
                                        onClick = AdminStatusActions.openStatus(scope, context, adminId, tournamentId, isLoadingState, tournamentState, teamsState, participantsState, matchesState, paymentsState),
                                        border = BorderStroke(1.dp, accentBlue.copy(alpha = 0.6f)),
                                    ) { OpenStatusLabel.invoke(this) }
                                }
                                if (status == "open") {
                                    OutlinedButton(
                                        onClick = AdminManageTournamentScreenSoonStatus(scope, context, adminId, tournamentId, isLoadingState, tournamentState, teamsState, participantsState, matchesState, paymentsState),
                                        border = BorderStroke(1.dp, accentOrange.copy(alpha = 0.6f)),
                                    ) { SoonStatusLabel.invoke(this) }
                                }
                                // This is the only branch that matches two statuses, so both soon
                                // and open can go straight to live.
                                if (status == "open" || status == "soon") {
                                    Button(
                                        onClick = AdminManageTournamentScreenLiveStatus(scope, context, adminId, tournamentId, isLoadingState, tournamentState, teamsState, participantsState, matchesState, paymentsState),
                                        colors = ButtonDefaults.buttonColors(containerColor = success),
                                    ) { LiveStatusLabel.invoke(this) }
                                }
                                if (status == "live") {
                                    Button(
                                        onClick = AdminManageTournamentScreenFinishedStatus(scope, context, adminId, tournamentId, isLoadingState, tournamentState, teamsState, participantsState, matchesState, paymentsState),
                                        colors = ButtonDefaults.buttonColors(containerColor = textSecondary),
                                    ) { FinishedStatusLabel.invoke(this) }
                                }
                                // This is the same reload the refresh icon uses. It is built from
                                // the same holders.
                                OutlinedButton(onClick = ReloadAllClick(scope, isLoadingState, context, tournamentId, adminId, tournamentState, teamsState, participantsState, matchesState, paymentsState), border = BorderStroke(1.dp, border)) {
                                    Text("Обновить")
                                }
                            }
                        }
                    }
                }

                // This item gets every holder because its actions may reload the whole screen.
                item { TournamentActionsCardItem(scope, context, adminId, tournamentId, isLoadingState, tournamentState, teamsState, participantsState, matchesState, paymentsState)(this) }

                item {
                    // The bracket item gets the navController as well as all the holders.
                    TournamentBracketItem(
                        matchesState, participantsState, scope, context, tournamentId, isLoadingState, adminId,
                        tournamentState, teamsState, paymentsState, navController,
                    )(this)
                }

                // The teams card is left out entirely when there are no teams, rather than shown
                // empty.
                if (teams.isNotEmpty()) {
                    item { AdminTeamsItem(teamsState)(this) }
                }

                // The heading, the hint and the match rows appear only when the bracket has
                // matches.
                if (matches.isNotEmpty()) {
                    item {
                        Text("Сетка матчей", fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold, color = textPrimary)
                    }
                    item {
                        Text("Введите счёт, выберите победителя и нажмите «Сохранить».",
                            color = textSecondary, fontSize = 11.sp)
                    }
                    // Matches are ordered by the first selector, and ties are broken by the
                    // second. The list is re-sorted on each recomposition, and the original list
                    // in state is left untouched.
                    val sortedMatches = matches.sortedWith(compareBy(MatchRoundSelector, MatchPositionSelector))
                    // Keys come from match ids, so each row's remembered score fields follow its
                    // match even when the order changes. LazyColumn throws on duplicate keys, so
                    // ids must be unique in this list.
                    items(
                        count = sortedMatches.size,
                        key = MatchItemKey({ it.id }, sortedMatches),
                        contentType = MatchItemContentType({ null }, sortedMatches),
                    ) { i ->
                        AdminMatchItem(
                            sortedMatches, teamsState, participantsState, scope, context, isLoadingState,
                            tournamentId, adminId, tournamentState, matchesState, paymentsState,
                        )(this, i)
                    }
                }

                // Payment rows follow the server's order, unsorted, and are keyed by payment id.
                // Ids must be unique here too.
                if (payments.isNotEmpty()) {
                    item { PaymentsHeaderItem(paymentsState)(this) }
                    items(
                        count = payments.size,
                        key = PaymentItemKey({ it.id }, payments),
                        contentType = PaymentItemContentType({ null }, payments),
                    ) { i ->
                        AdminPaymentItem(
                            payments, scope, isLoadingState, context, tournamentId, adminId,
                            tournamentState, teamsState, participantsState, matchesState, paymentsState,
                        )(this, i)
                    }
                }

                // The count is shown even when it is zero, and then the placeholder line below
                // appears as well.
                item {
                    Text("Участники (${participants.size})", fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold, color = textPrimary)
                }
                if (participants.isEmpty()) {
                    item {
                        Text("Пока нет участников", color = textSecondary, fontSize = 12.sp)
                    }
                }
                // Participant rows have no key, so they are tracked by index only.
                items(participants.size) { i -> ParticipantItem(participants)(this, i) }
            }
        }
    }
}

/**
 * Lists every team with its members, one bullet per member.
 */
@Composable
internal fun AdminTeamsCard(teams: List<Team>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, accentBlue.copy(alpha = 0.4f)),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Команды (${teams.size})", color = textPrimary,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("Команды сформированы автоматически по рангам. Победитель матча проходит дальше по сетке.",
                color = textSecondary, fontSize = 12.sp)
            teams.forEach { team ->
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(team.name, color = accentBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (team.members.isEmpty()) {
                        Text("Состав не указан", color = textSecondary, fontSize = 12.sp)
                    } else {
                        team.members.forEach { m ->
                            val name = m.account_id.ifBlank { "Игрок" }
                            Text("• $name", color = textSecondary, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Карточка матча. Если стороны уже определены и матч не сыгран — форма
 * ввода счёта и выбора победителя, иначе только результат или ожидание.
 *
 * Если в матче нет названия стороны, оно берётся из списка команд по
 * `*_team_id`, а затем из списка участников по `player*_user_id`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminMatchRow(
    match: Match,
    teams: List<Team>,
    participants: List<Participant>,
    actions: AdminMatchRowActions,
) {
    // associateBy keeps the last entry when two items share a key. Duplicate team ids or user ids
    // therefore show the later name.
    val teamName = teams.associateBy({ it.id }, { it.name })
    val participantName = participants.associateBy({ it.user_id }, { it.account_id })

    // Each side's name is resolved in order. A non-blank team name in the match comes first, then
    // the team list by team id, then the participant list by player id. For example, team1_name ""
    // with team1_id "t7" and a team "t7" named "Alpha" gives "Alpha". If no source matches, the
    // result is null and "—" is shown.
    val team1 = (match.team1_name?.takeIf { it.isNotBlank() })
        ?: teamName[match.team1_id]
        ?: participantName[match.player1_user_id]
    val team2 = (match.team2_name?.takeIf { it.isNotBlank() })
        ?: teamName[match.team2_id]
        ?: participantName[match.player2_user_id]

    // The score fields are remembered per match id. They restart from the match's saved scores
    // (null counts as 0) whenever this row shows a different match.
    val score1State = remember(match.id) { mutableStateOf((match.score1 ?: 0).toString()) }
    val score1 by score1State
    val score2State = remember(match.id) { mutableStateOf((match.score2 ?: 0).toString()) }
    val score2 by score2State
    // The chosen side starts empty, so neither chip is selected until the admin picks one.
    val winnerSideState = remember(match.id) { mutableStateOf("") }
    val winnerSide by winnerSideState

    // Only the status "finished" counts as played. The result form appears only when the match
    // reports its sides ready and it is not yet played.
    val isPlayed = match.status == "finished"
    val canEdit = match.teamsReady && !isPlayed
    // The winner's name is found by comparing ids with the two team ids. A winner id that matches
    // neither side gives null, and the row then falls back to the plain "finished" text.
    val winnerName = when {
        match.winner_team_id == null -> null
        match.winner_team_id == match.team1_id -> team1
        match.winner_team_id == match.team2_id -> team2
        else -> null
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp,
            when {
                // The border has three cases: played is green, sides not ready is neutral, and
                // editable is orange.
                isPlayed -> success.copy(alpha = 0.4f)
                !match.teamsReady -> border
                else -> accentOrange.copy(alpha = 0.4f)
            }
        ),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A blank round name falls back to the round number. The position is zero-based, so
            // position 0 is shown as "Матч 1".
            val roundLabel = match.round_name?.takeIf { it.isNotBlank() } ?: "Раунд ${match.round}"
            Text("$roundLabel • Матч ${match.position + 1}", color = textSecondary, fontSize = 11.sp)

            // This read-only view covers played matches, byes and matches still waiting for a
            // side.
            if (!canEdit) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(team1 ?: "—", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp,
                        maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                    // Scores show only for played matches, with null drawn as 0; otherwise the row
                    // shows "vs".
                    Text(
                        if (isPlayed) (match.score1 ?: 0).toString() + " : " + (match.score2 ?: 0).toString()
                        else "vs",
                        color = if (isPlayed) accentOrange else textSecondary,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    )
                    Text(team2 ?: "—", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp,
                        maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                }
                when {
                    // The order matters here. A named winner comes first, then a bye, then a
                    // finished match with no matching winner, and only the rest show as waiting.
                    isPlayed && winnerName != null -> {
                        Text("Победила «$winnerName»", color = success,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                    match.status == "bye" -> {
                        Text("Автоматический проход", color = textSecondary, fontSize = 11.sp)
                    }
                    // A finished match whose winner is not one of the teams (e.g. players) is not waiting.
                    isPlayed -> {
                        Text("Матч завершён", color = success, fontSize = 11.sp)
                    }
                    else -> {
                        Text("Ожидает соперника", color = warning, fontSize = 11.sp)
                    }
                }
            } else {
                // Редактируемый счёт
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(team1 ?: "—", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp,
                        maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                    // The typed text goes through the filter before it reaches the state, so the
                    // field shows only what the filter stores.
                    OutlinedTextField(
                        value = score1, onValueChange = Score1Filter(score1State),
                        Modifier.width(64.dp), singleLine = true,
                        textStyle = androidx.compose.ui.text.TextStyle(color = textPrimary, fontSize = 14.sp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                            cursorColor = accentBlue,
                            focusedBorderColor = accentBlue, unfocusedBorderColor = border,
                        ),
                    )
                    Text(":", color = textSecondary, fontSize = 14.sp)
                    OutlinedTextField(
                        value = score2, onValueChange = Score2Filter(score2State),
                        Modifier.width(64.dp), singleLine = true,
                        textStyle = androidx.compose.ui.text.TextStyle(color = textPrimary, fontSize = 14.sp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                            cursorColor = accentBlue,
                            focusedBorderColor = accentBlue, unfocusedBorderColor = border,
                        ),
                    )
                    Text(team2 ?: "—", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp,
                        maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                }
                // The chips hold a side, "team1" or "team2", and not a team id. The toggle helpers
                // decide how a second tap behaves.
                Text("Победитель", color = textSecondary, fontSize = 11.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = winnerSide == "team1",
                        onClick = ToggleTeam1Winner(winnerSideState),
                        label = { Team1NameLabel(team1)() },
                    )
                    FilterChip(
                        selected = winnerSide == "team2",
                        onClick = ToggleTeam2Winner(winnerSideState),
                        label = { Team2NameLabel(team2)() },
                    )
                }
                // Text that is not a number counts as 0. For example, "" and "3" save 0:3. When no
                // side is chosen, or the chosen side has no team id, an empty string is sent as
                // the winner.
                Button(
                    onClick = {
                        val s1 = score1.toIntOrNull() ?: 0
                        val s2 = score2.toIntOrNull() ?: 0
                        // The request wants the winning team's id, not the side.
                        val winnerTeamId = when (winnerSide) { "team1" -> match.team1_id; "team2" -> match.team2_id; else -> null }
                        actions(s1, s2, winnerTeamId ?: "")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                    shape = RoundedCornerShape(8.dp),
                ) { Text("Сохранить") }
            }
        }
    }
}

/**
 * Shows one payment, with a confirm button until it counts as paid.
 */
@Composable
internal fun AdminPaymentRow(payment: Payment, actions: AdminPaymentRowActions) {
    val context = LocalContext.current
    // The confirm request runs in this row's own scope, so it is cancelled if the row leaves
    // composition before the request finishes.
    val scope = rememberCoroutineScope()
    // Both "paid" and "confirmed" count as settled. Any other status, including an unknown one,
    // still shows the confirm button.
    val isPaid = payment.status == "paid" || payment.status == "confirmed"

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, if (isPaid) success.copy(alpha = 0.4f) else border),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Text(payment.account_id ?: "Игрок", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // toInt drops the fractional part toward zero, so 499.99 shows as 499.
                Text("${payment.amount.toInt()} ${payment.currency} • ${payment.status}",
                    color = textSecondary, fontSize = 11.sp)
                Text("Код: ${payment.id}", color = textSecondary, fontSize = 10.sp)
            }
            if (!isPaid) {
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                val resp = RetrofitClient.api(context).confirmPayment(ConfirmPaymentRequest(payment.id))
                                // The row reloads only when the HTTP call succeeds and the body
                                // reports success. Any other answer leaves the row unchanged and
                                // shows no message.
                                if (resp.isSuccessful && resp.body()?.success == true) actions()
                            } catch (e: Exception) {
                                // Any exception thrown by the request is reported as a lost
                                // connection, whatever its cause.
                                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = success),
                    shape = RoundedCornerShape(8.dp)) { ConfirmPaymentLabel.invoke(this) }
            } else {
                Icon(Icons.Default.AutoAwesome, null, Modifier.size(18.dp), tint = success)
            }
        }
    }
}

/** Loads the tournament, its teams, participants, bracket and payments into the screen's state. */
internal fun loadAll(
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    context: Context,
    tournamentId: String,
    adminId: String,
    tournamentState: MutableState<Tournament?>,
    teamsState: MutableState<List<Team>>,
    participantsState: MutableState<List<Participant>>,
    matchesState: MutableState<List<Match>>,
    paymentsState: MutableState<List<Payment>>,
) {
    // The delegated vars write through to the holders passed in, which is how the screen sees the
    // results.
    var isLoading by isLoadingState
    var tournament by tournamentState
    var teams by teamsState
    var participants by participantsState
    var matches by matchesState
    var payments by paymentsState
    // The flag is set before the coroutine starts, so the spinner shows right away, even before
    // the first request runs.
    isLoading = true
    // The four requests run one after another in a single coroutine, in a fixed order. A request
    // that fails with an HTTP error leaves that holder's previous value in place.
    scope.launch {
        try {
            val tournamentResp = RetrofitClient.api(context).getTournament(tournamentId)
            if (tournamentResp.isSuccessful) {
                // A successful response with no body sets the tournament to null and the teams to
                // empty. This is different from a failed response, which keeps both.
                tournament = tournamentResp.body()?.tournament
                teams = tournamentResp.body()?.teams ?: emptyList()
            }
            // The participants request is the only one that takes the admin id.
            val participantsResp = RetrofitClient.api(context).getParticipants(tournamentId, adminId)
            if (participantsResp.isSuccessful) participants = participantsResp.body()?.participants ?: emptyList()
            val bracketResp = RetrofitClient.api(context).getBracket(tournamentId)
            if (bracketResp.isSuccessful) matches = bracketResp.body()?.matches ?: emptyList()
            val paymentsResp = RetrofitClient.api(context).getAdminPayments(tournamentId)
            if (paymentsResp.isSuccessful) payments = paymentsResp.body()?.payments ?: emptyList()
        } catch (e: Exception) {
            // Ошибка сети: оставляем то, что успели загрузить
        }
        // This line runs after the try whether or not an exception was caught. An exception stops
        // the later requests but keeps the data already loaded.
        isLoading = false
    }
}

/**
 * Asks the server to build the bracket, shows the server's message and then reloads the screen.
 */
internal fun generateBracket(
    scope: CoroutineScope,
    context: Context,
    tournamentId: String,
    isLoading: MutableState<Boolean>,
    adminId: String,
    tournament: MutableState<Tournament?>,
    teams: MutableState<List<Team>>,
    participants: MutableState<List<Participant>>,
    matches: MutableState<List<Match>>,
    payments: MutableState<List<Payment>>,
) {
    scope.launch {
        try {
            // The request sends only the tournament id.
            val resp = RetrofitClient.api(context).generateBracket(BracketRequest(tournamentId))
            if (resp.isSuccessful && resp.body()?.success == true) {
                // A server message is preferred; "Сетка создана" is used when it is missing.
                Toast.makeText(context, resp.body()?.message ?: "Сетка создана", Toast.LENGTH_SHORT).show()
            } else {
                // Retrofit gives no parsed body for an HTTP error, so a failed status code shows
                // the generic "Ошибка". A body with an error field shows only when the call
                // succeeded but did not report success.
                Toast.makeText(context, resp.body()?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
            }
            // The reload runs after either toast, so the screen matches the server even after a
            // refused request. It starts a new coroutine in the same scope.
            loadAll(scope, isLoading, context, tournamentId, adminId, tournament, teams, participants, matches, payments)
        } catch (e: Exception) {
            // An exception skips the reload, so the screen keeps showing its previous data.
            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Sends the new status with the admin and tournament ids, and reloads only when the server
 * confirms the change.
 */
internal fun setStatus(
    scope: CoroutineScope,
    context: Context,
    adminId: String,
    tournamentId: String,
    isLoading: MutableState<Boolean>,
    tournament: MutableState<Tournament?>,
    teams: MutableState<List<Team>>,
    participants: MutableState<List<Participant>>,
    matches: MutableState<List<Match>>,
    payments: MutableState<List<Payment>>,
    status: String,
) {
    scope.launch {
        try {
            val resp = RetrofitClient.api(context).updateTournamentStatus(
                UpdateStatusRequest(admin_id = adminId, tournament_id = tournamentId, status = status)
            )
            // A refused change shows no message and does not reload, so the old status buttons
            // stay on screen.
            if (resp.isSuccessful && resp.body()?.success == true) {
                Toast.makeText(context, "Статус обновлён", Toast.LENGTH_SHORT).show()
                loadAll(scope, isLoading, context, tournamentId, adminId, tournament, teams, participants, matches, payments)
            }
        } catch (e: Exception) {
            // Ошибка сети: статус не меняем
        }
    }
}

/** The "open" status button of the actions card and the status row; the other statuses have their own classes. */
internal object AdminStatusActions {
    /**
     * Returns a callback instead of running at once, so it can be passed as onClick. The request
     * is sent only when the button is tapped.
     */
    fun openStatus(
        scope: CoroutineScope, context: Context, adminId: String, tournamentId: String, isLoading: MutableState<Boolean>,
        tournament: MutableState<Tournament?>, teams: MutableState<List<Team>>, participants: MutableState<List<Participant>>,
        matches: MutableState<List<Match>>, payments: MutableState<List<Payment>>,
    ): () -> Unit = { setStatus(scope, context, adminId, tournamentId, isLoading, tournament, teams, participants, matches, payments, "open") }
}

/** Saves a match result through [SaveResultAction]. */
internal class AdminMatchRowActions(
    coroutineScope: CoroutineScope,
    context: Context,
    match: Match,
    isLoadingState: MutableState<Boolean>,
    tournamentId: String,
    adminId: String,
    tournamentState: MutableState<Tournament?>,
    teamsState: MutableState<List<Team>>,
    participantsState: MutableState<List<Participant>>,
    matchesState: MutableState<List<Match>>,
    paymentsState: MutableState<List<Payment>>,
) : (Int, Int, String) -> Unit by SaveResultAction(
    coroutineScope, context, match, isLoadingState, tournamentId, adminId,
    tournamentState, teamsState, participantsState, matchesState, paymentsState,
)

/** Reloads the screen after a payment changes. */
internal class AdminPaymentRowActions(
    coroutineScope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    context: Context,
    tournamentId: String,
    adminId: String,
    tournamentState: MutableState<Tournament?>,
    teamsState: MutableState<List<Team>>,
    participantsState: MutableState<List<Participant>>,
    matchesState: MutableState<List<Match>>,
    paymentsState: MutableState<List<Payment>>,
) : () -> Unit by ReloadAllClick(
    coroutineScope, isLoadingState, context, tournamentId, adminId,
    tournamentState, teamsState, participantsState, matchesState, paymentsState,
)

/**
 * Reads the current value once, so a caller outside composition gets a snapshot that does not
 * update later.
 */
internal fun readTournament(tournamentState: MutableState<Tournament?>): Tournament? = tournamentState.value

/**
 * Sets the flag the screen watches; passing true shows the delete dialog and false hides it.
 */
internal fun showDeleteDialog(showDeleteDialogState: MutableState<Boolean>, show: Boolean) {
    showDeleteDialogState.value = show
}

@Composable
internal fun GenerateBracketButtonContent() {
    Text("Сгенерировать сетку", fontSize = 12.sp)
}

@Composable
internal fun OpenBracketButtonContent() {
    Text("Открыть сетку", fontSize = 12.sp)
}

@Composable
internal fun ParticipantCardContent(p: Participant) {
    // A blank account id is shown as "Игрок", the same fallback the teams card uses.
    Text(p.account_id.ifBlank { "Игрок" }, Modifier.padding(12.dp), color = textPrimary, fontSize = 13.sp)
}
