/*
 * Shows the tournaments the signed-in user is registered for, read from the user's server profile,
 * as a list of tappable cards. The user id saved in shared preferences triggers one load on first
 * composition. loadRegistrations then writes the list and the loading flag, which are Compose
 * state held by this screen, so each write recomposes it. The body shows one of three states: a
 * spinner while loading, a message when the list is empty, or the cards. Tapping a card opens that
 * tournament's route, and the back button pops the stack.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.brarono.app.models.RegistrationWithTournament
import com.brarono.app.network.RetrofitClient
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyTournamentsScreen(navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val sharedPreferences = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
    // A missing id and a null result both become the empty string, which later skips the network
    // load.
    val currentUserId = sharedPreferences.getString("user_id", "") ?: ""

    // Both states live in remember, so they survive recomposition but reset when the screen leaves
    // composition; loadRegistrations writes them directly.
    val registrations = remember { mutableStateOf<List<RegistrationWithTournament>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }

    // The Unit key runs this only once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // With no stored user id nothing is fetched, isLoading stays false and the empty-list
        // message is shown.
        if (currentUserId.isNotEmpty()) {
            // The flag is set before the launch, so the spinner is already showing when the fetch
            // starts.
            isLoading.value = true
            // The load runs in the screen's remembered scope, so it is tied to the screen's
            // lifetime rather than to this effect's.
            coroutineScope.launch {
                loadRegistrations(currentUserId, context, isLoading, registrations)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = ComposableSingletonsMyTournamentsScreen.title,
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsMyTournamentsScreen.backIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // Loading takes precedence, so a list from an earlier load is hidden while a new fetch
        // runs.
        if (isLoading.value) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
        } else if (registrations.value.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Вы ещё не записаны ни на один турнир", color = textSecondary)
            }
        } else {
            // The cards are laid out lazily with 16dp outer padding and 12dp gaps between them.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The registration carries the tournament's title, game mode and prize pool itself.
                items(registrations.value) { reg ->
                    val t = reg
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The route is built from the registration's tournament_id.
                                navController.navigate("tournament/${reg.tournament_id}")
                            },
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                text = t.title,
                                color = textPrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = t.game_mode.orEmpty(),
                                    color = textSecondary,
                                    fontSize = 14.sp
                                )
                                // A positive amount is shown as a whole number followed by the
                                // currency. For example, 1500 with currency null becomes "1500 ",
                                // and trim turns it into "1500". Zero or a negative amount shows
                                // the no-prize-pool text instead.
                                Text(
                                    text = if (t.prize_pool_amount > 0)
                                        "${t.prize_pool_amount.toInt()} ${t.prize_pool_currency ?: ""}".trim()
                                    else "Без призового фонда",
                                    color = textSecondary,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Fills the list from the user's profile; any failure leaves it as it was.
internal suspend fun loadRegistrations(
    userId: String,
    context: Context,
    isLoading: MutableState<Boolean>,
    registrations: MutableState<List<RegistrationWithTournament>>
) {
    // Every exception is swallowed, so a network or parsing error never reaches the screen.
    try {
        // The profile endpoint is called with the stored user id, and its tournaments field serves
        // as the registration list.
        val response = RetrofitClient.api(context).getUserProfile(userId)
        // A non-2xx response changes nothing, so the list keeps its earlier value.
        if (response.isSuccessful) {
            // A successful response with a null body or null tournaments clears the list to empty.
            registrations.value = response.body()?.tournaments ?: emptyList()
        }
    } catch (_: Exception) {
    }
    // This runs after both success and failure, so the spinner always stops once the call ends.
    isLoading.value = false
}
