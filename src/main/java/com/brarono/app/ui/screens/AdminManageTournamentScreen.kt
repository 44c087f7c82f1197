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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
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
import com.brarono.app.models.SetMatchWinnerRequest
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
    val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
    val adminId = prefs.getString("user_id", "") ?: ""

    var tournament by remember { mutableStateOf<Tournament?>(null) }
    var participants by remember { mutableStateOf<List<Participant>>(emptyList()) }
    var matches by remember { mutableStateOf<List<Match>>(emptyList()) }
    var teams by remember { mutableStateOf<List<Team>>(emptyList()) }
    var payments by remember { mutableStateOf<List<Payment>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    val isAdmin = (prefs.getString("role", "user") ?: "user") == "admin"

    fun loadAll() {
        isLoading = true
        scope.launch {
            try {
                val tournamentResp = RetrofitClient.api(context).getTournament(tournamentId)
                if (tournamentResp.isSuccessful) {
                    tournament = tournamentResp.body()?.tournament
                    teams = tournamentResp.body()?.teams ?: emptyList()
                }
                val participantsResp = RetrofitClient.api(context).getParticipants(tournamentId, adminId)
                if (participantsResp.isSuccessful) participants = participantsResp.body()?.participants ?: emptyList()
                val bracketResp = RetrofitClient.api(context).getBracket(tournamentId)
                if (bracketResp.isSuccessful) matches = bracketResp.body()?.matches ?: emptyList()
                val paymentsResp = RetrofitClient.api(context).getAdminPayments(tournamentId)
                if (paymentsResp.isSuccessful) payments = paymentsResp.body()?.payments ?: emptyList()
            } catch (e: Exception) {
                // Ошибка сети: оставляем то, что успели загрузить
            }
            isLoading = false
        }
    }

    fun generateBracket() {
        scope.launch {
            try {
                val resp = RetrofitClient.api(context).generateBracket(BracketRequest(tournamentId))
                if (resp.isSuccessful && resp.body()?.success == true) {
                    Toast.makeText(context, resp.body()?.message ?: "Сетка создана", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, resp.body()?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
                }
                loadAll()
            } catch (e: Exception) {
                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun setStatus(status: String) {
        scope.launch {
            try {
                val resp = RetrofitClient.api(context).updateTournamentStatus(
                    UpdateStatusRequest(admin_id = adminId, tournament_id = tournamentId, status = status)
                )
                if (resp.isSuccessful && resp.body()?.success == true) {
                    Toast.makeText(context, "Статус обновлён", Toast.LENGTH_SHORT).show()
                    loadAll()
                }
            } catch (e: Exception) {
                // Ошибка сети: статус не меняем
            }
        }
    }

    LaunchedEffect(Unit) { loadAll() }

    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("Удалить турнир?", fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    "Турнир «${tournament?.title ?: ""}» будет удалён вместе с заявками, оплатами и сеткой. " +
                        "Участники получат уведомление.",
                    color = textSecondary, fontSize = 12.sp,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    scope.launch {
                        try {
                            val requesterId = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
                                .getString("user_id", "") ?: ""
                            val resp = RetrofitClient.api(context).deleteTournament(
                                mapOf("admin_id" to requesterId, "tournament_id" to tournamentId)
                            )
                            if (resp.isSuccessful && resp.body()?.success == true) {
                                Toast.makeText(context, "Турнир удалён", Toast.LENGTH_SHORT).show()
                                navController.popBackStack()
                            } else {
                                Toast.makeText(context, resp.body()?.error ?: "Ошибка сервера", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_LONG).show()
                        }
                    }
                }) {
                    Text("Удалить", color = Color(0xFFE07070))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text("Отмена", color = textSecondary)
                }
            },
            containerColor = cardBg,
        )
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = { Text("Управление турниром", fontWeight = FontWeight.Bold, fontSize = 16.sp) },
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) } },
            actions = {
                if (isAdmin) {
                    IconButton(onClick = { showDeleteDialog = true }) {
                        Icon(Icons.Default.Delete, "Удалить турнир", tint = Color(0xFFE07070))
                    }
                }
                IconButton(onClick = { loadAll() }) { Icon(Icons.Default.Refresh, null) }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background),
        )

        if (isLoading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accentBlue) }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    // Обзор турнира
                    val t = tournament
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(t?.title ?: "Турнир", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text("Статус: ${t?.status ?: "—"}", color = textSecondary, fontSize = 12.sp)
                            Text("Тип сетки: ${when (t?.format) {
                                "double_elimination" -> "Двойное вибывание"
                                "single_elimination" -> "Одна жизнь (сетка вылета)"
                                "round_robin" -> "Круговая"
                                "swiss" -> "Швейцарская"
                                else -> t?.format ?: "—"
                            }}", color = textSecondary, fontSize = 12.sp)
                        }
                    }
                }

                item {
                    // Управление статусом
                    val status = tournament?.status ?: "registration"
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text("Управление статусом:", color = textSecondary, fontSize = 11.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (status == "registration" || status == "about_to_start") {
                                    OutlinedButton(
                                        onClick = { setStatus("about_to_start") },
                                        border = BorderStroke(1.dp, accentOrange.copy(alpha = 0.6f)),
                                    ) { Text("Скоро начнём") }
                                }
                                if (status == "registration" || status == "about_to_start") {
                                    Button(
                                        onClick = { setStatus("active") },
                                        colors = ButtonDefaults.buttonColors(containerColor = success),
                                    ) { Text("Запустить") }
                                }
                                if (status == "active") {
                                    Button(
                                        onClick = { setStatus("finished") },
                                        colors = ButtonDefaults.buttonColors(containerColor = textSecondary),
                                    ) { Text("Завершить") }
                                }
                                OutlinedButton(onClick = { loadAll() }, border = BorderStroke(1.dp, border)) {
                                    Text("Обновить")
                                }
                            }
                        }
                    }
                }

                item {
                    // Генерация сетки
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text("Турнирная сетка", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)
                            Text(
                                if (matches.isEmpty()) "Участников: ${participants.size}. Сетка ещё не создана."
                                else "Матчей в сетке: ${matches.size}",
                                color = textSecondary, fontSize = 12.sp,
                            )
                            Button(
                                onClick = { generateBracket() },
                                colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                                shape = RoundedCornerShape(12.dp),
                            ) { Text("Сгенерировать турнирную сетку") }
                        }
                    }
                }

                if (teams.isNotEmpty()) {
                    item { AdminTeamsCard(teams) }
                }

                if (matches.isNotEmpty()) {
                    item {
                        Text("Сетка матчей", fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold, color = textPrimary)
                    }
                    item {
                        Text("Введите счёт, выберите победителя и нажмите «Сохранить».",
                            color = textSecondary, fontSize = 11.sp)
                    }
                    items(matches.sortedWith(compareBy({ it.round }, { it.position }))) { m ->
                        AdminMatchRow(
                            match = m,
                            teams = teams,
                            participants = participants,
                            onSave = { score1, score2, winnerSide ->
                                scope.launch {
                                    try {
                                        val resp = RetrofitClient.api(context).setMatchWinner(
                                            SetMatchWinnerRequest(
                                                admin_id = adminId,
                                                match_id = m.id,
                                                score1 = score1,
                                                score2 = score2,
                                                winner_side = winnerSide,
                                            )
                                        )
                                        if (resp.isSuccessful && resp.body()?.success == true) {
                                            Toast.makeText(context, "Результат сохранён", Toast.LENGTH_SHORT).show()
                                            loadAll()
                                        } else {
                                            Toast.makeText(context, resp.body()?.error ?: "Ошибка сохранения", Toast.LENGTH_LONG).show()
                                        }
                                    } catch (e: Exception) {
                                        Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_LONG).show()
                                    }
                                }
                            },
                        )
                    }
                }

                if (payments.isNotEmpty()) {
                    item {
                        Text("Оплаты (${payments.size})", fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold, color = textPrimary)
                    }
                    items(payments) { p ->
                        AdminPaymentRow(p, onChanged = { loadAll() })
                    }
                }

                item {
                    Text("Участники (${participants.size})", fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold, color = textPrimary)
                }
                if (participants.isEmpty()) {
                    item {
                        Text("Пока нет участников", color = textSecondary, fontSize = 12.sp)
                    }
                }
                items(participants) { p ->
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg)) {
                        Text(p.account_id ?: "Игрок", Modifier.padding(12.dp), color = textPrimary, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun AdminTeamsCard(teams: List<Team>) {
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
private fun AdminMatchRow(
    match: Match,
    teams: List<Team>,
    participants: List<Participant>,
    onSave: (score1: Int, score2: Int, winnerSide: String) -> Unit,
) {
    val teamName = teams.associateBy({ it.id }, { it.name })
    val participantName = participants.associateBy({ it.user_id }, { it.account_id })

    val team1 = (match.team1_name?.takeIf { it.isNotBlank() })
        ?: teamName[match.team1_id]
        ?: participantName[match.player1_user_id]
    val team2 = (match.team2_name?.takeIf { it.isNotBlank() })
        ?: teamName[match.team2_id]
        ?: participantName[match.player2_user_id]

    var score1 by remember(match.id) { mutableStateOf((match.score1 ?: 0).toString()) }
    var score2 by remember(match.id) { mutableStateOf((match.score2 ?: 0).toString()) }
    var winnerSide by remember(match.id) { mutableStateOf("") }

    val isPlayed = match.status == "finished"
    val canEdit = match.teamsReady && !isPlayed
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
                isPlayed -> success.copy(alpha = 0.4f)
                !match.teamsReady -> border
                else -> accentOrange.copy(alpha = 0.4f)
            }
        ),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val roundLabel = match.round_name?.takeIf { it.isNotBlank() } ?: "Раунд ${match.round}"
            Text("$roundLabel • Матч ${match.position + 1}", color = textSecondary, fontSize = 11.sp)

            if (!canEdit) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(team1 ?: "—", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp,
                        maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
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
                    isPlayed && winnerName != null -> {
                        Text("Победила «$winnerName»", color = success,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                    match.status == "bye" -> {
                        Text("Автоматический проход", color = textSecondary, fontSize = 11.sp)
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
                    OutlinedTextField(
                        value = score1, onValueChange = { score1 = it },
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
                        value = score2, onValueChange = { score2 = it },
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
                Text("Победитель", color = textSecondary, fontSize = 11.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = winnerSide == "team1",
                        onClick = { winnerSide = "team1" },
                        label = { Text(team1 ?: "—") },
                    )
                    FilterChip(
                        selected = winnerSide == "team2",
                        onClick = { winnerSide = "team2" },
                        label = { Text(team2 ?: "—") },
                    )
                }
                Button(
                    onClick = {
                        val s1 = score1.toIntOrNull() ?: 0
                        val s2 = score2.toIntOrNull() ?: 0
                        onSave(s1, s2, winnerSide)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                    shape = RoundedCornerShape(8.dp),
                ) { Text("Сохранить") }
            }
        }
    }
}

@Composable
private fun AdminPaymentRow(payment: Payment, onChanged: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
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
                Text("${payment.amount.toInt()} ${payment.currency} • ${payment.status}",
                    color = textSecondary, fontSize = 11.sp)
                Text("Код: ${payment.id}", color = textSecondary, fontSize = 10.sp)
            }
            if (!isPaid) {
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                val resp = RetrofitClient.api(context).confirmPayment(payment.id)
                                if (resp.isSuccessful && resp.body()?.success == true) onChanged()
                            } catch (e: Exception) {
                                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = success),
                    shape = RoundedCornerShape(8.dp)) { Text("Подтвердить") }
            } else {
                Icon(Icons.Default.AutoAwesome, null, Modifier.size(18.dp), tint = success)
            }
        }
    }
}
