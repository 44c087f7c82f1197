/*
 * Renders one admin match row of a lazy list. The index picks a match from a list fixed at
 * construction. The row gets the current teams and participants, plus an actions object that
 * shares the screen's loading, tournament, team, participant, match and payment states so that row
 * actions can update them.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Match
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.models.Participant
import kotlinx.coroutines.CoroutineScope

class AdminMatchItem(
    private val items: List<Match>,
    private val teamsState: MutableState<List<Team>>,
    private val participantsState: MutableState<List<Participant>>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val isLoadingState: MutableState<Boolean>,
    private val tournamentId: String,
    private val adminId: String,
    private val tournamentState: MutableState<Tournament?>,
    private val matchesState: MutableState<List<Match>>,
    private val paymentsState: MutableState<List<Payment>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // items is a plain list, not observed state, so i must lie within its bounds or the lookup
        // throws IndexOutOfBoundsException.
        val match = items[i]

        // Reading teamsState and participantsState here makes this item recompose when they
        // change; a new actions object is built on every call.
        AdminMatchRow(
            match = match,
            teams = teamsState.value,
            participants = participantsState.value,
            actions = AdminMatchRowActions(
                coroutineScope = coroutineScope,
                context = context,
                match = match,
                isLoadingState = isLoadingState,
                tournamentId = tournamentId,
                adminId = adminId,
                tournamentState = tournamentState,
                teamsState = teamsState,
                participantsState = participantsState,
                matchesState = matchesState,
                paymentsState = paymentsState
            )
        )
    }
}
