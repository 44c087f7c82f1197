/*
 * Renders one card in a lazy list that shows the state of a tournament's bracket and offers two
 * actions: building the bracket and opening the bracket screen. The class keeps shared
 * MutableState holders, a coroutine scope, a context and IDs in its constructor, and invoke draws
 * the card from them. Reading matches and participants during composition makes the card recompose
 * whenever those lists change. The build button passes the same holders and scope to
 * generateBracket, while the second button only navigates to a route keyed by the tournament ID.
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.models.Match
import com.brarono.app.models.Participant
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Each MutableState is held by reference, so this item reads the same values as any other code
 * holding those instances.
 */
class TournamentBracketItem(
    private val matches: MutableState<List<Match>>,
    private val participants: MutableState<List<Participant>>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val tournamentId: String,
    private val isLoading: MutableState<Boolean>,
    private val adminId: String,
    private val tournament: MutableState<Tournament?>,
    private val teams: MutableState<List<Team>>,
    private val payments: MutableState<List<Payment>>,
    private val navController: NavController,
) {
    /**
     * Declared as operator invoke, so an instance can be called like a composable function, for
     * example item(itemScope) inside a LazyColumn item block.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBg),
                    border = BorderStroke(1.dp, accentBlue.copy(alpha = 0.4f))
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("Турнирная сетка", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        // The subtitle depends only on whether matches is empty. With 8
                        // participants and no matches, it shows the count 8 and a prompt to create
                        // the bracket. Once 7 matches exist, it shows the match count 7, and the
                        // participant count no longer appears.
                        Text(
                            if (matches.value.isEmpty())
                                "Участников: ${participants.value.size}. Создайте сетку — участники будут распределены по сетке."
                            else
                                "Матчей создано: ${matches.value.size}",
                            color = textSecondary, fontSize = 12.sp
                        )
                        // Both buttons use weight(1f) inside this Row, so they split the width
                        // equally. Top alignment keeps their tops level when one label wraps to
                        // more lines.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Tapping calls generateBracket with the scope, context, IDs and every
                            // shared state holder, in the order its parameter list expects. The
                            // button stays enabled even while isLoading is set.
                            Button(
                                onClick = {
                                    generateBracket(
                                        scope, context, tournamentId, isLoading, adminId,
                                        tournament, teams, participants, matches, payments
                                    )
                                },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = accentBlue)
                            ) {
                                GenerateBracketButtonContent()
                            }
                            // Navigates to the route "bracket/" followed by the tournament ID. A
                            // destination with that pattern must be registered in the
                            // NavController's graph, or navigate throws.
                            OutlinedButton(
                                onClick = { navController.navigate("bracket/$tournamentId") },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = accentOrange)
                            ) {
                                OpenBracketButtonContent()
                            }
                        }
                    }
                }
    }
}
