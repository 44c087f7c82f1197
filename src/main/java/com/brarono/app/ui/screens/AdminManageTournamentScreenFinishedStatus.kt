/*
 * Turns the request to set one tournament's status to "finished" into a reusable no-argument
 * callback. It holds the scope, context, admin and tournament ids and all screen state holders,
 * and every invocation forwards them unchanged to setStatus with that one fixed status value.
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
 * Because it is a () -> Unit, callers invoke it like a lambda without knowing which status it
 * sets.
 */
internal class AdminManageTournamentScreenFinishedStatus(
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
        // Nothing is computed or checked here. Repeated invocations issue the same setStatus
        // request again with identical arguments.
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
            status = "finished",
        )
    }
}
