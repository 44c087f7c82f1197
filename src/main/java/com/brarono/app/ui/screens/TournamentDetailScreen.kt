/*
 * Shows one tournament's page and keeps it filled from the API. Each piece of page data lives in
 * its own remembered state; the screen starts loadTournament once and draws only from those
 * states, so any later write redraws the page. The same states are handed to the join, leave,
 * payment and chat actions. loadTournament fetches the tournament, then the chat, then the public
 * results in one coroutine. Until a tournament arrives, the body shows a spinner or an error text,
 * depending on isLoading.
 */
package com.brarono.app.ui.screens

import android.content.Context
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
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
import com.brarono.app.models.ChatMessage
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.models.TournamentParticipant
import com.brarono.app.network.MatchResultItem
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.components.BraronoTextField
import com.brarono.app.ui.components.RankBadge
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Страница турнира: описание, запись, участники, команды, результаты, чат, оплата и сетка.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TournamentDetailScreen(navController: NavController, id: String) {
    // The context serves both the shared-preferences read and RetrofitClient.api.
    val context = LocalContext.current
    // This scope belongs to the screen's composition, so coroutines started by loadTournament and
    // the actions are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // A missing id reads as "", which matches no participant.
    val userId = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
        .getString("user_id", "") ?: ""

    // These states are remembered without keys: they survive recomposition but start empty again
    // when the screen is recreated.
    val tournament = remember { mutableStateOf<Tournament?>(null) }
    val participants = remember { mutableStateOf<List<TournamentParticipant>>(emptyList()) }
    val myPayment = remember { mutableStateOf<Payment?>(null) }
    val teams = remember { mutableStateOf<List<Team>>(emptyList()) }
    val bracketReady = remember { mutableStateOf(false) }
    val isRegistered = remember { mutableStateOf(false) }
    val chatMessages = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    val matchResults = remember { mutableStateOf<List<MatchResultItem>>(emptyList()) }
    // This starts true, so the first frame shows the spinner rather than the failure text before
    // any request has run.
    val isLoading = remember { mutableStateOf(true) }
    // This is shared by the join and leave buttons, so while one runs both are disabled.
    val isActionLoading = remember { mutableStateOf(false) }
    val chatText = remember { mutableStateOf("") }

    // Keyed on Unit, so the load starts once when the screen enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // loadTournament launches its own coroutine in scope and returns at once.
        loadTournament(scope, isLoading, context, id, userId, tournament, participants, myPayment, teams,
            bracketReady, isRegistered, chatMessages, matchResults)
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = { Text(tournament.value?.title ?: "Турнир", color = textPrimary, fontWeight = FontWeight.Bold, maxLines = 1) },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // Everything below reads this snapshot, so the page only switches from spinner to content
        // once tournamentState is written.
        val t = tournament.value
        if (t == null) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                // After a failed load isLoading is false while t is still null, so the failure
                // text shows instead of the spinner.
                if (isLoading.value) CircularProgressIndicator(color = accentBlue)
                else Text("Не удалось загрузить турнир", color = textSecondary)
            }
        } else {
            // Same rule as the header card: paid only with is_paid == 1 and a non-zero fee.
            val fee = t.entry_fee?.trim().orEmpty()
            // This repeats tournamentIsPaid from the card file; the two must agree or the list and
            // the page will disagree on paid or free.
            val isPaid = t.is_paid == 1 && fee != "0" && fee != "0.0" && fee != "0,0"
            // A null payment gives false; only the statuses "paid" and "confirmed" count, so a
            // "pending" payment is not paid.
            val paymentPaid = myPayment.value?.status == "paid" || myPayment.value?.status == "confirmed"

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(t.title, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            // The badge sits on the page background colour rather than the tinted
                            // boxes the list card uses.
                            Box(Modifier.background(background, RoundedCornerShape(6.dp))) { PaidBadgeContent(isPaid) }
                            Text("Старт: ${SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(t.start_time))}",
                                color = textSecondary, fontSize = 12.sp)
                            Text("Слоты: ${t.slots_taken}/${t.slots_total}", color = textSecondary, fontSize = 12.sp)
                            if (isPaid) {
                                // The fee is shown as raw text, untrimmed, with "KZT" when the
                                // currency is null, for example "Взнос: 500 KZT".
                                Text("Взнос: ${t.entry_fee} ${t.currency ?: "KZT"}", color = accentOrange, fontSize = 12.sp)
                            }
                            // The raw status string is shown here, not the translated label from
                            // tournamentStatusLabel.
                            Text("Статус: ${t.status}", color = textSecondary, fontSize = 12.sp)
                        }
                    }
                }

                item {
                    Column {
                        // Each text block is skipped when blank, so an empty description leaves no
                        // gap.
                        if (t.description.isNotBlank()) {
                            Text(t.description, color = textSecondary, fontSize = 13.sp)
                        }
                        if (t.rules.isNotBlank()) {
                            Text("Правила: ${t.rules}", color = textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                        }
                        if (t.rewards.isNotBlank()) {
                            Text("Награды: ${t.rewards}", color = accentOrange, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                }

                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // isRegistered decides which button shows; it comes from loadTournament's
                        // participant check and from the actions that receive it.
                        if (isRegistered.value) {
                            OutlinedButton(
                                onClick = {
                                    isActionLoading.value = true
                                    scope.launch {
                                        // The action gets every state loadTournament fills, plus
                                        // isActionLoading, so it can refresh the page and
                                        // re-enable the buttons.
                                        LeaveTournamentAction(context, t, userId, isRegistered, scope, isLoading, id, tournament,
                                            participants, myPayment, teams, bracketReady, chatMessages, matchResults,
                                            isActionLoading).run()
                                    }
                                },
                                enabled = !isActionLoading.value,
                                modifier = Modifier.fillMaxWidth(),
                                border = BorderStroke(1.dp, error.copy(alpha = 0.6f))
                            ) { Text("Отменить запись", color = error) }
                        } else {
                            // The flag is set before the coroutine starts, so a second tap in the
                            // same frame finds the button already disabled.
                            Button(
                                onClick = {
                                    isActionLoading.value = true
                                    scope.launch {
                                        JoinTournamentAction(context, t, userId, isRegistered, scope, isLoading, id, tournament,
                                            participants, myPayment, teams, bracketReady, chatMessages, matchResults,
                                            isActionLoading).run()
                                    }
                                },
                                enabled = !isActionLoading.value,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = accentBlue)
                            ) { Text("Записаться", color = textPrimary) }
                        }
                        // Payment is offered only to a registered user of a paid tournament;
                        // PaymentButtonLabel gets both the paid flag and the payment state to
                        // choose its text.
                        if (isPaid && isRegistered.value) {
                            Button(
                                onClick = OpenPaymentAction(navController, id),
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = accentOrange)
                            ) { PaymentButtonLabel(paymentPaid, myPayment) }
                        }
                        // The bracket button appears only when the server reports bracket_ready,
                        // and it opens the route "bracket/<id>".
                        if (bracketReady.value) {
                            OutlinedButton(
                                onClick = { navController.navigate("bracket/$id") },
                                modifier = Modifier.fillMaxWidth(),
                                border = BorderStroke(1.dp, accentBlue.copy(alpha = 0.6f))
                            ) { Text("Турнирная сетка", color = accentBlue) }
                        }
                    }
                }

                item {
                    // The count is the size of the loaded list, which may differ from slots_taken
                    // in the header card.
                    Text("Участники (${participants.value.size})", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                items(participants.value) { p ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Participants are listed by account_id, while registration is matched
                            // on user_id in loadTournament.
                            Text(p.account_id, color = textPrimary, fontSize = 13.sp)
                            RankBadge(rank = p.rank, rankKey = p.rank_key)
                        }
                    }
                }

                // The header and the team rows are both left out when there are no teams, so no
                // empty section shows.
                if (teams.value.isNotEmpty()) {
                    item { Text("Команды", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                    items(teams.value) { team ->
                        Column {
                            Text(team.name, color = accentBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // A member with a blank account_id is listed as "Игрок".
                            team.members.forEach { m ->
                                Text("• ${m.account_id.ifBlank { "Игрок" }}", color = textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }

                if (matchResults.value.isNotEmpty()) {
                    item { Text("Результаты", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                    // Missing names show "—" and missing kills show 0, so team1_name "A",
                    // team1_kills null, team2_kills 3 and team2_name "B" reads "A 0 : 3 B".
                    items(matchResults.value) { r ->
                        Text(
                            "${r.team1_name ?: "—"} ${r.team1_kills ?: 0} : ${r.team2_kills ?: 0} ${r.team2_name ?: "—"}",
                            color = textSecondary, fontSize = 13.sp
                        )
                    }
                }

                item { Text("Чат", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                // The placeholder is an extra item; when the list is empty the items call below
                // adds nothing.
                if (chatMessages.value.isEmpty()) {
                    item { Text("Сообщений пока нет", color = textSecondary, fontSize = 12.sp) }
                }
                items(chatMessages.value) { m ->
                    Text("${m.account_id}: ${m.message}", color = textSecondary, fontSize = 13.sp)
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        BraronoTextField(
                            value = chatText.value,
                            onValueChange = ChatTextUpdater(chatText),
                            label = "Сообщение",
                            modifier = Modifier.weight(1f)
                        )
                        // SendChatAction receives the text state and the message list, so sending
                        // can clear the field and update the chat without a full reload.
                        Button(
                            onClick = SendChatAction(context, t, chatText, chatMessages, scope),
                            colors = ButtonDefaults.buttonColors(containerColor = accentBlue)
                        ) { Text("Отправить", color = textPrimary) }
                    }
                }
            }
        }
    }
}

/**
 * Loads the tournament with its participants, payment, teams and bracket flag, then its chat and
 * public results; registered means userId is among the participants.
 */
internal fun loadTournament(
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    context: Context,
    tournamentId: String,
    userId: String,
    tournamentState: MutableState<Tournament?>,
    participantsState: MutableState<List<TournamentParticipant>>,
    myPaymentState: MutableState<Payment?>,
    teamsState: MutableState<List<Team>>,
    bracketReadyState: MutableState<Boolean>,
    isRegisteredState: MutableState<Boolean>,
    chatMessagesState: MutableState<List<ChatMessage>>,
    matchResultsState: MutableState<List<MatchResultItem>>
) {
    // This is set before the launch, so the spinner shows even if the screen recomposes before the
    // coroutine starts.
    isLoadingState.value = true
    scope.launch {
        try {
            val api = RetrofitClient.api(context)
            // A non-2xx response gives a null body, which leaves every tournament state as it was;
            // chat and results are still requested.
            val body = api.getTournament(tournamentId).body()
            if (body != null) {
                tournamentState.value = body.tournament
                participantsState.value = body.participants
                myPaymentState.value = body.my_payment
                teamsState.value = body.teams
                bracketReadyState.value = body.bracket_ready
                // Registration is an exact user_id match, so with userId "" and participants "u1"
                // and "u2" it is false.
                isRegisteredState.value = body.participants.any { it.user_id == userId }
            }
            // The three requests run one after another in the same try, so an exception in
            // getTournament also skips the chat and results calls.
            val chat = api.getTournamentChat(tournamentId)
            // On a failed chat response the old messages stay; a successful response with no body
            // clears them.
            if (chat.isSuccessful) chatMessagesState.value = chat.body()?.messages ?: emptyList()
            val results = api.getPublicMatchResults(tournamentId)
            if (results.isSuccessful) matchResultsState.value = results.body()?.results ?: emptyList()
        } catch (_: Exception) {
            // the page keeps what it already shows
        }
        // This runs after the try or the catch, so a failed load also turns the spinner into the
        // failure text when no tournament was loaded.
        isLoadingState.value = false
    }
}
