/*
 * Composes the "Действия" card, which has a heading and two rows of buttons. Each button gets its
 * click handler from a separate action factory. Every factory receives the same coroutine scope,
 * context, admin and tournament ids, and the eight state holders that the class keeps unchanged
 * from its constructor. As a result, whatever those actions do reads and writes the same
 * MutableState objects that the owning screen observes.
 */
package com.brarono.app.ui.screens

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarono.app.models.Match
import com.brarono.app.models.Participant
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.error
import com.brarono.app.ui.theme.success
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.warning

import kotlinx.coroutines.CoroutineScope

/**
 * Содержимое элемента списка с блоком «Действия» экрана [AdminManageTournamentScreen].
 */
internal class TournamentActionsCardItem(
    private val scope: CoroutineScope,
    private val context: Context,
    private val adminId: String,
    private val tournamentId: String,
    private val isLoading: MutableState<Boolean>,
    private val tournament: MutableState<Tournament?>,
    private val teams: MutableState<List<Team>>,
    private val participants: MutableState<List<Participant>>,
    private val matches: MutableState<List<Match>>,
    private val payments: MutableState<List<Payment>>,
) {
    /** Карточка с блоком «Действия»: два ряда кнопок. */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A full-width card with a 12dp corner, a `cardBg` fill and a 1dp `border` stroke. Its
        // colors come from the app theme, so changing the theme values restyles this card without
        // editing it here.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            border = BorderStroke(1.dp, border),
        ) {
            // The 16dp padding insets all content from the card edge. The 10dp spacing separates
            // the heading from the first row and the first row from the second.
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The heading is plain text with no click handling.
                Text("Действия", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)

                // Both buttons use weight 1f, so they split the row width minus the 8dp gap. For
                // example, a 300dp row leaves 292dp, which gives each button 146dp.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The onClick argument is not a lambda literal. The factory call runs every
                    // time this card recomposes, and its return value becomes the click handler,
                    // so any work inside the factory itself happens during composition, not on
                    // click.
                    Button(
                        onClick = AdminStatusActions.openStatus(scope, context, adminId, tournamentId, isLoading, tournament, teams, participants, matches, payments),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                    ) { Text("Открыть регистрацию") }
                    // This button passes the same ten arguments as its neighbour to a different
                    // factory, and it is coloured `warning`.
                    Button(
                        onClick = AdminManageTournamentScreenSoonStatus(scope, context, adminId, tournamentId, isLoading, tournament, teams, participants, matches, payments),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = warning),
                    ) { Text("Закрыть регистрацию") }
                }

                // This row holds three buttons, each with weight 1f, so each gets a third of the
                // width after two 8dp gaps. For example, 300dp minus 16dp is 284dp, which gives
                // about 94.7dp each.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Its handler is built the same way as in the first row, during composition,
                    // from the shared state holders.
                    Button(
                        onClick = AdminManageTournamentScreenLiveStatus(scope, context, adminId, tournamentId, isLoading, tournament, teams, participants, matches, payments),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentOrange),
                    ) { Text("Запустить турнир") }
                    // Each of the five buttons calls its own status action. Swapping a call
                    // here changes what a labelled button does, so keep each label paired with its
                    // call.
                    Button(
                        onClick = AdminManageTournamentScreenFinishedStatus(scope, context, adminId, tournamentId, isLoading, tournament, teams, participants, matches, payments),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = success),
                    ) { Text("Завершить") }
                    // This is the last button and is coloured `error`. Its handler comes from its
                    // own factory with the same argument list as the other four.
                    Button(
                        onClick = AdminManageTournamentScreenCanceledStatus(scope, context, adminId, tournamentId, isLoading, tournament, teams, participants, matches, payments),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = error),
                    ) { Text("Отменить") }
                }
            }
        }
    }
}
