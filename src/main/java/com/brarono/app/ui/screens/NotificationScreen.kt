/*
 * Fetches the caller's notifications once when the screen enters composition and shows them as
 * cards under a top bar with a back button. Two pieces of state drive the body: isLoading and the
 * notification list. Together they choose between a spinner, an empty-state message and a
 * LazyColumn. Any request failure, non-success response or missing body ends in the empty-state
 * message. A card is clickable only when its notification carries a tournament_id, and a tap
 * navigates to the "tournament/<id>" route.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import com.brarono.app.models.NotificationItem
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

/** The caller's notifications; one bound to a tournament opens it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationScreen(navController: NavController) {
    // The context is needed by RetrofitClient.api to build the service.
    val context = LocalContext.current
    // The list starts empty and is replaced only after a successful response, so failures leave it
    // empty.
    var notifications by remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    // This starts true so the spinner shows until the first fetch finishes, whatever its outcome.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on Unit, the effect runs once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        try {
            val r = RetrofitClient.api(context).getNotifications()
            // A non-success response leaves the list unchanged. A null body or null notifications
            // field becomes an empty list through orEmpty.
            if (r.isSuccessful) notifications = r.body()?.notifications.orEmpty()
        } catch (_: Exception) { }
        // This sits after the try/catch, so the spinner is cleared on success, failure and
        // exception alike.
        isLoading = false
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = { Text("Уведомления", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textPrimary) },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, "Назад", tint = textPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // The spinner wins while loading. Afterwards an empty list shows the placeholder text, and
        // only a non-empty list reaches the LazyColumn.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accentBlue)
            }
        } else if (notifications.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Уведомлений пока нет", color = textSecondary, fontSize = 14.sp)
            }
        } else {
            // The formatter uses the device's default locale and time zone, and it is rebuilt each
            // time this branch recomposes.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // id is the item key. LazyColumn requires keys to be unique within the list, and a
                // duplicate id throws.
                items(notifications, key = { it.id }) { n ->
                    val tournamentId = n.tournament_id
                    // tournament_id is copied to a local val so that the same value is checked for
                    // enabling and used in the route. A disabled clickable never fires, so
                    // "tournament/null" is never navigated.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = tournamentId != null) { navController.navigate("tournament/$tournamentId") },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cardBg),
                        border = BorderStroke(1.dp, border)
                    ) {
                        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(n.title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text(n.body, color = textSecondary, fontSize = 12.sp)
                            // Date(long) treats sent_at as milliseconds since the epoch. For
                            // example, 0 formats as 01.01.1970 00:00 in a UTC time zone.
                            Text(sdf.format(Date(n.sent_at)), color = textSecondary, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
