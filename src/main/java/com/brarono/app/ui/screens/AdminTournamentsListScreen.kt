/*
 * Shows every tournament from the API in a scrolling list of cards, each with title, paid badge,
 * status, start time and slot usage. One fetch runs when the screen enters composition. A spinner
 * is shown until it finishes; afterwards the screen shows either the cards or an empty-list
 * message. Tapping a card navigates to the management route built from that tournament's id.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Все турниры для администратора; строка открывает управление турниром. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminTournamentsListScreen(navController: NavController) {
    val context = LocalContext.current
    var tournaments by remember { mutableStateOf<List<Tournament>>(emptyList()) }
    // Starts true, so the spinner, not the empty message, is shown before the first fetch
    // completes.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on Unit, so the fetch runs once per entry into composition; this screen has no refresh
    // action.
    LaunchedEffect(Unit) {
        try {
            val resp = RetrofitClient.api(context).getTournaments("all")
            // A non-2xx response leaves the list empty without a toast, so the screen shows the
            // same message as when there are no tournaments.
            if (resp.isSuccessful) tournaments = resp.body()?.tournaments ?: emptyList()
        } catch (_: Exception) {
            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
        }
        // Runs after success, failure and caught exceptions alike, so the spinner always gives way
        // to the cards or the empty message.
        isLoading = false
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = ComposableSingletonsAdminTournamentsListScreen.title,
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsAdminTournamentsListScreen.backIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background),
        )
        if (isLoading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accentBlue) }
        } else if (tournaments.isEmpty()) {
            Text("Турниров пока нет", Modifier.padding(16.dp), color = textSecondary, fontSize = 13.sp)
        } else {
            // Created during composition of this branch with the device locale and default time
            // zone; the pattern gives day.month.year and hours:minutes in 24-hour form.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Tournament ids serve as keys and must be unique, because LazyColumn throws on a
                // duplicate key.
                items(tournaments, key = { it.id }) { t ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { navController.navigate("admin/manage/${t.id}") },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border),
                    ) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The title takes the remaining width, which keeps the badge at
                                // the right edge.
                                Text(t.title, Modifier.weight(1f), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                // Only is_paid equal to 1 counts as paid; 0 or any other value
                                // shows the unpaid variant.
                                PaidBadgeContent(t.is_paid == 1)
                            }
                            Text("Статус: ${t.status}", color = textSecondary, fontSize = 12.sp)
                            // Date(long) reads start_time as milliseconds since the epoch.
                            Text("Старт: ${sdf.format(Date(t.start_time))}", color = textSecondary, fontSize = 12.sp)
                            // Shows taken over total: 12 taken of 16 gives "Слоты: 12/16".
                            Text("Слоты: ${t.slots_taken}/${t.slots_total}", color = textSecondary, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
