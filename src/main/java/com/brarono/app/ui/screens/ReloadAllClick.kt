/*
 * Captures everything loadAll needs, so a reload can be handed to the UI as a plain no-argument
 * function. Each invoke forwards the same scope, context, ids, loading flag and five result states
 * unchanged. As a result, every reload writes into the same state holders the screen reads.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Match
import com.brarono.app.models.Participant
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import kotlinx.coroutines.CoroutineScope

internal class ReloadAllClick(
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val context: Context,
    private val tournamentId: String,
    private val adminId: String,
    private val tournamentState: MutableState<Tournament?>,
    private val teamsState: MutableState<List<Team>>,
    private val participantsState: MutableState<List<Participant>>,
    private val matchesState: MutableState<List<Match>>,
    private val paymentsState: MutableState<List<Payment>>,
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep the many same-typed String and MutableState parameters from being
        // swapped by position.
        loadAll(
            scope = scope,
            isLoadingState = isLoadingState,
            context = context,
            tournamentId = tournamentId,
            adminId = adminId,
            tournamentState = tournamentState,
            teamsState = teamsState,
            participantsState = participantsState,
            matchesState = matchesState,
            paymentsState = paymentsState,
        )
    }
}
