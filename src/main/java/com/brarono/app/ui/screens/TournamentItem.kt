/*
 * Renders one lazy-list item as a card summarizing the tournament held in tournamentState. The
 * title is always drawn. When a tournament is present, the card adds start time, slot counts, paid
 * or free type, entry fee, Discord link and status. The tournament is read through readTournament
 * during composition, and the paid or free decision is derived from both is_paid and the trimmed
 * fee text.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarono.app.models.Tournament
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class TournamentItem(
    private val tournamentState: MutableState<Tournament?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val t = readTournament(tournamentState)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            border = BorderStroke(1.dp, border),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // With no tournament yet, only an empty title is drawn and the whole details block
                // below is skipped.
                Text(
                    t?.title ?: "",
                    color = textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Created on each composition with the device's default locale; the pattern gives
                // day.month.year and 24-hour hours:minutes.
                val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
                if (t != null) {
                    // start_time goes to Date(Long), so it is interpreted as milliseconds since
                    // the epoch.
                    Text(
                        "Старт: ${sdf.format(Date(t.start_time))}",
                        color = textSecondary,
                        fontSize = 12.sp,
                    )
                    // Shown as taken over total, for example 12/16, with both numbers printed as
                    // stored.
                    Text(
                        "Слоты: ${t.slots_taken}/${t.slots_total}",
                        color = textSecondary,
                        fontSize = 12.sp,
                    )
                    val entryFeeNorm = t.entry_fee?.trim().orEmpty()
                    // Only the exact strings 0, 0.0 and 0,0 after trimming count as zero. Values
                    // like 0.00 or 00 are treated as nonzero, and a null fee becomes an empty
                    // string, which is also not zero.
                    val feeIsZero = entryFeeNorm == "0" || entryFeeNorm == "0.0" || entryFeeNorm == "0,0"
                    // КРИТИЧНО: Определяем тип турнира - платный только если is_paid == 1 И взнос не нулевой
                    val isPaidTournament = t.is_paid == 1 && !feeIsZero
                    // Examples: is_paid 1 with fee 500 is paid and orange. is_paid 1 with fee " 0
                    // " is free and blue. is_paid 0 is free whatever the fee.
                    Text(
                        "Тип: ${if (isPaidTournament) "Платный" else "Бесплатный"}",
                        color = if (isPaidTournament) accentOrange else accentBlue,
                        fontSize = 12.sp,
                    )
                    // A null or blank fee is not zero, so is_paid 1 with no fee still counts as
                    // paid; this check keeps the fee line hidden in that case. Currency falls back
                    // to KZT when null.
                    if (isPaidTournament && !t.entry_fee.isNullOrBlank()) {
                        Text(
                            "Взнос: ${t.entry_fee} ${t.currency ?: "KZT"}",
                            color = accentOrange,
                            fontSize = 12.sp,
                        )
                    }
                    // Null or empty links are skipped; long links are cut to one line with an
                    // ellipsis.
                    if (!t.discord_link.isNullOrEmpty()) {
                        Text(
                            "Discord: ${t.discord_link}",
                            color = accentBlue,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The status value is printed as is, without mapping to display text.
                    Text("Статус: ${t.status}", color = textSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}
