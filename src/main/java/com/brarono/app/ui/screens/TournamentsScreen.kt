/*
 * Shows the tournament list. One request fetches tournaments of every status, and the tabs and two
 * fee chips then narrow that list on the device without another request. All state lives in
 * remembered variables. load() writes tournaments, isLoading and errorMessage from a coroutine,
 * and each recomposition rebuilds filtered from them. The body shows exactly one of four states,
 * checked in order: a spinner while loading, an error with retry, an empty message, or the card
 * list.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import com.brarono.app.models.Tournament
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TournamentsScreen(navController: NavController) {
    val context = LocalContext.current
    // The scope is tied to this composition, so coroutines launched by load() are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds the full, unfiltered list from the last successful response; a failed load keeps the
    // previous contents.
    var tournaments by remember { mutableStateOf<List<Tournament>>(emptyList()) }
    // Starts true, so the first frame shows the spinner before the LaunchedEffect request has
    // started.
    var isLoading by remember { mutableStateOf(true) }
    // Index into tabs (0, 1 or 2), used by both the TabRow and the status filter below.
    var selectedTab by remember { mutableStateOf(0) }
    // The chip handlers keep onlyPaid and onlyFree from both being true; both false means no fee
    // filter.
    var onlyPaid by remember { mutableStateOf(false) }
    var onlyFree by remember { mutableStateOf(false) }
    // An empty value means no error; any non-blank text switches the body to the error branch.
    var errorMessage by remember { mutableStateOf("") }

    // Sets loading and clears the error, then requests in the background and returns before the
    // request finishes; each call launches its own request.
    fun load() {
        isLoading = true
        errorMessage = ""
        scope.launch {
            try {
                val api = RetrofitClient.api(context)
                // Запрашиваем все статусы сразу
                val response = api.getTournaments("all")
                // A non-2xx status leaves tournaments unchanged and sets the load error; a
                // successful response with a null body yields an empty list.
                if (response.isSuccessful) {
                    tournaments = response.body()?.tournaments ?: emptyList()
                } else {
                    errorMessage = "Не удалось загрузить турниры"
                }
            } catch (e: Exception) {
                // Any thrown exception, such as a network failure, becomes the no-connection
                // message instead of propagating.
                errorMessage = "Нет связи с сервером"
            }
            // Runs after both success and a handled failure, so the spinner always ends;
            // errorMessage then decides which branch shows.
            isLoading = false
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // Tab positions match the selectedTab cases in the status filter and in the empty-state
    // headings.
    val tabs = listOf("Набор", "Идут", "Завершённые")

    // Фильтрация на клиенте (мгновенно, без перезагрузки)
    val filtered = mutableListOf<Tournament>()
    // Rebuilt on each recomposition from the current tournaments, tab and chips, so changing any
    // of them updates both the list and the count.
    for (item in tournaments) {
        // Tab 0 keeps "open" and "soon", tab 1 keeps "live", and tab 2 keeps "finished" and
        // "canceled"; a status outside these five appears on no tab.
        val statusOk = when (selectedTab) {
            0 -> item.status == "open" || item.status == "soon"
            1 -> item.status == "live"
            else -> item.status == "finished" || item.status == "canceled"
        }

        // A null fee becomes an empty string, which matches none of the zero spellings checked
        // next.
        val entryFee = item.entry_fee?.trim() ?: ""
        // Paid only when is_paid is 1 and the trimmed fee is none of "0", "0.0" or "0,0". For
        // example, is_paid=1 with fee " 0 " trims to "0" and counts as free, while is_paid=1 with
        // a null fee counts as paid.
        val isPaid = item.is_paid == 1 && entryFee != "0" && entryFee != "0.0" && entryFee != "0,0"
        val isFree = !isPaid
        // With onlyPaid on, only paid items pass; with it off, every item passes. The next line
        // mirrors this for onlyFree.
        val passPaidFilter = !onlyPaid || !isFree
        val passFreeFilter = !onlyFree || isFree

        // An item is kept only when it passes the tab check and both fee checks.
        if (statusOk && passPaidFilter && passFreeFilter) {
            filtered.add(item)
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {

        // Шапка экрана
        TopAppBar(
            title = {
                Text("Турниры", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textPrimary)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background),
            actions = {
                IconButton(onClick = { navController.navigate("leaderboard") }) {
                    Icon(Icons.Default.EmojiEvents, "Рейтинг", tint = textSecondary)
                }
                IconButton(onClick = { navController.navigate("notifications") }) {
                    Icon(Icons.Default.Notifications, "Уведомления", tint = textSecondary)
                }
                IconButton(onClick = { load() }) {
                    // Reruns load(), which shows the spinner again and replaces the list only on
                    // success.
                    Icon(Icons.Default.Refresh, "Обновить", tint = textSecondary)
                }
            }
        )

        // Табы
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor = background,
            contentColor = textPrimary,
            indicator = { tabPositions -> }
        ) {
            // Selecting a tab only changes selectedTab, and the recomposition refilters the loaded
            // list without a network call. The empty indicator lambda draws no underline, so the
            // selected tab is marked only by its text color and weight.
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = {
                        Text(
                            title,
                            fontSize = 13.sp,
                            fontWeight = if (selectedTab == index) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (selectedTab == index) accentBlue else textSecondary
                        )
                    }
                )
            }
        }

        // Фильтры
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Turning this chip on clears onlyPaid; turning it off leaves both chips off, which
            // shows every fee type.
            FilterChip(
                selected = onlyFree,
                onClick = {
                    onlyFree = !onlyFree
                    if (onlyFree) onlyPaid = false
                },
                label = { Text("🆓 Бесплатные", fontSize = 11.sp) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = accentBlue.copy(alpha = 0.2f),
                    selectedLabelColor = accentBlue,
                    labelColor = textSecondary
                )
            )
            // Works like the free chip: turning it on clears onlyFree.
            FilterChip(
                selected = onlyPaid,
                onClick = {
                    onlyPaid = !onlyPaid
                    if (onlyPaid) onlyFree = false
                },
                label = { Text("💰 Платные", fontSize = 11.sp) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = accentOrange.copy(alpha = 0.2f),
                    selectedLabelColor = accentOrange,
                    labelColor = textSecondary
                )
            )
            // The weighted spacer takes the leftover width and pushes the count to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // Shows the number of items left after the tab and fee filters, not the total loaded.
            Text(
                filtered.size.toString(),
                color = textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }

        // Контент
        if (isLoading) {
            // Loading is checked first, so an old error or list stays hidden until the request
            // ends.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
        } else if (errorMessage.isNotBlank()) {
            // Shown after a failed load even if an earlier list is still held in tournaments; the
            // button calls load() again.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(errorMessage, color = error, fontSize = 14.sp)
                    OutlinedButton(
                        onClick = { load() },
                        shape = RoundedCornerShape(10.dp),
                        content = ComposableSingletonsTournamentsScreen.retryLabel
                    )
                }
            }
        } else if (filtered.isEmpty()) {
            // Reached when loading succeeded but no item passes the filters, including when the
            // server returned none; the heading follows the selected tab.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Default.EmojiEvents, null, Modifier.size(36.dp), tint = textSecondary)
                    Text(
                        when (selectedTab) {
                            0    -> "Сейчас нет набора"
                            1    -> "Идущих турниров нет"
                            else -> "Завершённых турниров нет"
                        },
                        color = textPrimary,
                        fontSize = 15.sp
                    )
                    Text(
                        "Загляните позже — мы анонсируем турниры заранее",
                        color = textSecondary,
                        fontSize = 12.sp
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Rows are keyed by tournament id, so ids must be unique within filtered or the
                // lazy list throws; the keys also keep each row's state attached to its item when
                // filtering shifts positions.
                items(count = filtered.size, key = { index -> filtered[index].id }) { index ->
                    TournamentCard(tournament = filtered[index], navController = navController)
                }
            }
        }
    }
}
