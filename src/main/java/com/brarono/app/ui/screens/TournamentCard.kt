/*
 * Turns a tournament's status and fee fields into labels and draws one tappable card of the
 * tournament list. tournamentStatusLabel maps the status string to a text and colour, and
 * tournamentIsPaid decides paid or free. TournamentCard puts each result into a tinted rounded box
 * around TournamentCardStatusLabel or TournamentCardPaidLabel, then shows the title, the start
 * time and the slot counts. A tap navigates by the tournament's id.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.Tournament
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.success
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import com.brarono.app.ui.theme.warning
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Label text and colour of a tournament status. */
internal fun tournamentStatusLabel(status: String): Pair<String, Color> = when (status) {
    "open" -> "Набор открыт" to success
    "soon" -> "Скоро" to warning
    "live" -> "Идёт" to accentOrange
    "finished" -> "Завершён" to textSecondary
    "canceled" -> "Отменён" to error
    else -> status to textSecondary
}

/** Paid only when is_paid == 1 and the fee is not one of the zero spellings, as in the list's filter. */
internal fun tournamentIsPaid(t: Tournament): Boolean {
    // A null fee becomes "", which is not a zero spelling, so is_paid 1 with no fee counts as
    // paid; " 0 " trims to "0" and counts as free.
    val entryFee = t.entry_fee?.trim() ?: ""
    // Only these three exact strings count as zero, so "0.00" with is_paid 1 reads as paid.
    return t.is_paid == 1 && entryFee != "0" && entryFee != "0.0" && entryFee != "0,0"
}

/** A tournament of the list; a tap opens its page. */
@Composable
fun TournamentCard(tournament: Tournament, navController: NavController) {
    // An unknown status such as "draft" is shown as its raw string in textSecondary.
    val (statusText, statusColor) = tournamentStatusLabel(tournament.status)
    val isPaid = tournamentIsPaid(tournament)
    // A new formatter is built on each composition and uses the device's default locale and time
    // zone.
    val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    // The route string "tournament/<id>" has to match the route the detail screen is registered
    // under.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { navController.navigate("tournament/${tournament.id}") },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, border)
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The box tint is the status colour at 15% alpha, so the label text keeps full
                // colour on a faint background of the same hue.
                Box(Modifier.background(statusColor.copy(alpha = 0.15f), RoundedCornerShape(6.dp))) {
                    TournamentCardStatusLabel(statusText, statusColor).invoke()
                }
                // This colour choice has to stay in step with TournamentCardPaidLabel, which picks
                // orange or blue from the same isPaid.
                Box(Modifier.background((if (isPaid) accentOrange else accentBlue).copy(alpha = 0.15f), RoundedCornerShape(6.dp))) {
                    TournamentCardPaidLabel(isPaid).invoke()
                }
            }
            Text(tournament.title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The slots are shown as taken/total with no check, so 12/10 prints as it is.
            Text(
                "Старт: ${sdf.format(Date(tournament.start_time))} · Слоты: ${tournament.slots_taken}/${tournament.slots_total}",
                color = textSecondary,
                fontSize = 12.sp
            )
        }
    }
}
