/*
 * Binds the status "live" to one tournament as a callable object. The fields gathered at
 * construction are the coroutine scope, context, ids and the screen's MutableState lists. Invoking
 * the object sends them, plus the literal status, straight to setStatus.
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

/**
 * Acts as a () -> Unit, so it can be handed directly to any parameter that takes a no-argument
 * action.
 */
internal class AdminManageTournamentScreenLiveStatus(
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
) : () -> Unit {
    override fun invoke() {
        // The caller's state objects reach setStatus unchanged, so any updates setStatus makes to
        // them are seen by whoever holds the same references.
        setStatus(
            scope = scope,
            context = context,
            adminId = adminId,
            tournamentId = tournamentId,
            isLoading = isLoading,
            tournament = tournament,
            teams = teams,
            participants = participants,
            matches = matches,
            payments = payments,
            status = "live",
        )
    }
}
