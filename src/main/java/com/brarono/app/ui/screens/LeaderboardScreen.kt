package com.brarono.app.ui.screens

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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.LeaderboardEntry
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.components.RankBadge
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Рейтинг игроков по сыгранным матчам. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaderboardScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var entries by remember { mutableStateOf<List<LeaderboardEntry>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf("") }

    suspend fun load() {
        loading = true
        try {
            val response = RetrofitClient.api(context).getLeaderboard()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                entries = body.leaderboard
                loadError = ""
            } else {
                loadError = "Не удалось загрузить рейтинг"
            }
        } catch (e: Exception) {
            loadError = "Нет связи с сервером"
        }
        loading = false
    }

    LaunchedEffect(Unit) { load() }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ComposableSingletonsLeaderboardScreen.titleIcon()
                    ComposableSingletonsLeaderboardScreen.title()
                }
            },
            navigationIcon = { IconButton(onClick = PopBackAction(navController), content = BackIcon) },
            actions = {
                IconButton(onClick = { scope.launch { load() } }, content = ComposableSingletonsLeaderboardScreen.refreshIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        when {
            loading && entries.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
            loadError.isNotEmpty() && entries.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(loadError, color = error)
            }
            entries.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Пока нет сыгранных матчей", color = textSecondary)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                itemsIndexed(entries) { index, entry -> LeaderboardRow(index + 1, entry) }
            }
        }
    }
}

@Composable
private fun LeaderboardRow(place: Int, entry: LeaderboardEntry) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, border)
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("#$place", color = accentBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(entry.account_id, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                RankBadge(rank = entry.rank)
                Text(
                    "Винрейт ${entry.winRate}% · матчей ${entry.played} · турниров выиграно ${entry.tournamentsWon}",
                    color = textSecondary, fontSize = 11.sp
                )
            }
            Text("${entry.pointCount} очк.", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
