/*
 * Shows a read-only tournament bracket and fills it from two network requests. The screen creates
 * four state holders, passes them to the reload callback and reads them back for rendering. That
 * callback runs once on entry and again from the refresh button. loadBracket writes matches and
 * teams from the bracket response, then a user_id to account_id map from the tournament
 * participants. Rendering shows a spinner, an empty-bracket message, or a teams card followed by
 * one column per round. Each match card names its sides from the match's own names, then team
 * names by id, then participant nicknames.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.Match
import com.brarono.app.models.Team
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
 * Сетка турнира (только просмотр).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BracketScreen(navController: NavController, tournamentId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The MutableState objects themselves go to BracketReload, so loading code can write into
    // them; the delegated vals below are read-only views that trigger recomposition when those
    // writes land.
    val matchesState = remember { mutableStateOf<List<Match>>(emptyList()) }
    val matches by matchesState
    val teamsState = remember { mutableStateOf<List<Team>>(emptyList()) }
    val teams by teamsState
    val namesState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val names by namesState
    // Starts true so the first frame shows the spinner, not the empty-bracket message, before any
    // response arrives.
    val isLoadingState = remember { mutableStateOf(true) }
    val isLoading by isLoadingState
    val load = BracketReload(scope, isLoadingState, context, tournamentId, matchesState, teamsState, namesState)

    // Keyed on Unit, so this runs once when the screen enters composition; later reloads come only
    // from the refresh action, which receives the same callback.
    LaunchedEffect(Unit) { load() }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = ComposableSingletonsBracketScreen.title,
            navigationIcon = {
                IconButton(onClick = BracketBack(navController), content = ComposableSingletonsBracketScreen.backIcon)
            },
            actions = {
                IconButton(onClick = load, content = ComposableSingletonsBracketScreen.refreshIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // Loading is checked before emptiness because matches are also empty while the first
        // request is still in flight.
        when {
            isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
            matches.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Сетка ещё не создана", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Команды и сетка появятся автоматически,\nкогда наберётся полный состав",
                        color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center
                    )
                }
            }
            else -> {
                // Группируем по round; внутри колонки упорядочиваем по position.
                val rounds = matches.groupBy { it.round }.toSortedMap()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Короткий список команд с составом — перед сеткой.
                    if (teams.isNotEmpty()) {
                        TeamsCard(teams, names)
                    }

                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // The sorted map puts rounds in ascending order, so columns run left to
                        // right from the earliest round, and rounds.lastKey() is the highest round
                        // number, which roundFallback treats as the final.
                        rounds.forEach { (round, roundMatches) ->
                            val sortedMatches = roundMatches.sortedBy { it.position }
                            Column(
                                modifier = Modifier.width(230.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The first match's round_name wins if it is non-blank. Otherwise
                                // the label comes from the distance to the last round. For
                                // example, with rounds 1, 2, 3 and blank names, round 1 is two
                                // below the last and shows "1/4 финала", while round 3 shows
                                // "Финал".
                                val roundName = sortedMatches.firstOrNull()?.round_name?.ifBlank { null }
                                    ?: roundFallback(round, rounds.lastKey())
                                Text(
                                    roundName,
                                    color = accentOrange,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                sortedMatches
                                    .forEach { match -> BracketMatchCard(match, names, teams) }
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}

/**
 * Sets the loading flag synchronously, then fetches in the given scope. The bracket request fills
 * matches and teams. The tournament request builds names as user_id to account_id, which is later
 * used as the nickname lookup for players and team members. A null body, which Retrofit returns
 * for unsuccessful responses, becomes an empty list or map.
 */
internal fun loadBracket(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    context: Context,
    tournamentId: String,
    matches: MutableState<List<Match>>,
    teams: MutableState<List<Team>>,
    names: MutableState<Map<String, String>>,
) {
    isLoading.value = true
    scope.launch {
        try {
            val resp = RetrofitClient.api(context).getBracket(tournamentId)
            // A null body clears both lists instead of keeping data from an earlier load.
            matches.value = resp.body()?.matches ?: emptyList()
            teams.value = resp.body()?.teams ?: emptyList()

            // This runs after matches and teams are assigned, so if this request throws, the new
            // lists stay while names keeps its previous map.
            val tr = RetrofitClient.api(context).getTournament(tournamentId)
            // If two participants share a user_id, associate keeps the last one.
            names.value = tr.body()?.participants?.associate { it.user_id to it.account_id } ?: emptyMap()
        } catch (_: Exception) {
            // ошибки загрузки не показываются
        }
        // This sits outside the try, so the spinner clears both on success and after a swallowed
        // exception; when the first request fails, the previously loaded lists remain on screen.
        isLoading.value = false
    }
}

/**
 * Lists every team in the order given, with one line per member, or a placeholder when the member
 * list is empty.
 */
@Composable
private fun TeamsCard(teams: List<Team>, names: Map<String, String>) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, accentBlue.copy(alpha = 0.35f))
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Команды", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            teams.forEach { t ->
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(t.name, color = accentBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (t.members.isEmpty()) {
                        Text("Состав не указан", color = textSecondary, fontSize = 12.sp)
                    } else {
                        t.members.forEach { m ->
                            val mNick = m.account_id.ifBlank { names[m.user_id] ?: "Игрок" }
                            // Null and blank ranks both become null, so the line is printed
                            // without a trailing dash.
                            val rank = m.rank?.takeIf { it.isNotBlank() }
                            Text(
                                if (rank != null) "• $mNick — $rank" else "• $mNick",
                                color = textSecondary, fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Rounds are counted back from the last one, the final: the round before it is the 1/2 finals,
 * then 1/4 and 1/8. Any other distance shows as the final.
 */
private fun roundFallback(round: Int, lastRound: Int): String = when (lastRound - round) {
    // With rounds 1 to 4, round 1 is three below the last and gets this label.
    3 -> "1/8 финала"
    2 -> "1/4 финала"
    1 -> "1/2 финала"
    else -> "Финал"
}

/**
 * Карточка матча: имена сторон, счёт завершённого матча,
 * победитель по winner_team_id и статус.
 */
@Composable
private fun BracketMatchCard(match: Match, names: Map<String, String>, teams: List<Team>) {
    // Status is compared as exact strings; any other value counts as neither a bye nor finished.
    val isBye = match.status == "bye"
    val isFinished = match.status == "finished"
    // Rebuilt on every recomposition of each card, and used only as the middle step of the name
    // fallback.
    val teamsById = teams.associateBy { it.id }
    // Предпочитаем готовые имена с бэка, затем имя команды по id, затем ник игрока.
    val team1 = match.team1_name?.takeIf { it.isNotBlank() }
        ?: match.team1_id?.let { teamsById[it]?.name }
        ?: match.player1_user_id?.let { names[it] }
    // If all three sources are null, the name stays null and BracketTeamRow shows a dash.
    val team2 = match.team2_name?.takeIf { it.isNotBlank() }
        ?: match.team2_id?.let { teamsById[it]?.name }
        ?: match.player2_user_id?.let { names[it] }

    // Finished matches get a green-tinted border; all others use the plain border colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, if (isFinished) success.copy(alpha = 0.4f) else border)
    ) {
        // Scores are passed only for finished matches. A side is highlighted as winner only when
        // winner_team_id is set and equals that side's team id, so a side whose team id is null is
        // never highlighted.
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Строка команды 1
            BracketTeamRow(
                name = team1,
                score = if (isFinished) match.score1 else null,
                isWinner = match.winner_team_id != null && match.winner_team_id == match.team1_id,
                bye = isBye
            )
            // A one-pixel-high divider between the two sides.
            Box(Modifier.fillMaxWidth().height(1.dp).background(border))
            BracketTeamRow(
                name = team2,
                score = if (isFinished) match.score2 else null,
                isWinner = match.winner_team_id != null && match.winner_team_id == match.team2_id,
                bye = isBye
            )

            // The bye caption takes precedence. "Ожидает соперника" appears only for non-bye
            // matches whose teams are not ready and that are not finished.
            if (isBye) {
                Text("Автоматический проход", color = textSecondary, fontSize = 10.sp)
            } else if (!match.teamsReady && !isFinished) {
                Text("Ожидает соперника", color = warning, fontSize = 10.sp)
            }
        }
    }
}

/**
 * Colour precedence for the name is winner, then bye (dimmed), then normal text.
 */
@Composable
private fun BracketTeamRow(name: String?, score: Int?, isWinner: Boolean, bye: Boolean) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        val displayName = name ?: "—"
        // weight(1f) gives the name all remaining width, so the score stays at the right edge and
        // long names are cut to one line with an ellipsis.
        Text(
            displayName,
            color = if (isWinner) success else if (bye) textSecondary else textPrimary,
            fontSize = 13.sp,
            fontWeight = if (isWinner) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // An empty string stands in for a missing score, so unfinished rows keep the same layout
        // as finished ones.
        Text(
            score?.toString() ?: "",
            color = if (isWinner) success else textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
