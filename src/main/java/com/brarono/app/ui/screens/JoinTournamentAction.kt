/*
 * Signs the user up for a tournament through the API, reports the outcome with a toast, and on
 * success calls loadTournament. run must be called from a coroutine; it writes only
 * isRegisteredState and isActionLoadingState directly and merely passes the other states on to
 * loadTournament.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.brarono.app.models.ChatMessage
import com.brarono.app.models.JoinRequest
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.models.TournamentParticipant
import com.brarono.app.network.MatchResultItem
import com.brarono.app.network.RetrofitClient

import kotlinx.coroutines.CoroutineScope

internal class JoinTournamentAction(
    private val context: Context,
    private val tournament: Tournament,
    private val userId: String,
    private val isRegisteredState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val tournamentId: String,
    private val tournamentState: MutableState<Tournament?>,
    private val participantsState: MutableState<List<TournamentParticipant>>,
    private val myPaymentState: MutableState<Payment?>,
    private val teamsState: MutableState<List<Team>>,
    private val bracketReadyState: MutableState<Boolean>,
    private val chatMessagesState: MutableState<List<ChatMessage>>,
    private val matchResultsState: MutableState<List<MatchResultItem>>,
    private val isActionLoadingState: MutableState<Boolean>,
) {
    /**
     * Success needs an HTTP 2xx response and a body whose success is exactly true; a null body or
     * a false or null flag goes to the else branch.
     */
    suspend fun run() {
        try {
            val api = RetrofitClient.api(context)
            val response = api.joinTournament(JoinRequest(tournament.id, userId))
            if (response.isSuccessful && response.body()?.success == true) {
                isRegisteredState.value = true
                Toast.makeText(
                    context,
                    "Вы записались на турнир! Добавьте админа в друзья в игре — он создаст лобби.",
                    Toast.LENGTH_LONG
                ).show()

                // Its own try keeps a failure of this follow-up call away from the outer catch,
                // which would otherwise show the network-error toast after a join that already
                // succeeded.
                try {
                    RetrofitClient.api(context).cancelIfEmpty(mapOf("tournament_id" to tournament.id))
                } catch (_: Exception) {
                    // A failure here does not affect the registration itself.
                }

                loadTournament(
                    scope,
                    isLoadingState,
                    context,
                    tournamentId,
                    userId,
                    tournamentState,
                    participantsState,
                    myPaymentState,
                    teamsState,
                    bracketReadyState,
                    isRegisteredState,
                    chatMessagesState,
                    matchResultsState
                )
            } else {
                // Shows the server's error text, or the generic one when the body or its error is
                // null.
                Toast.makeText(context, response.body()?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
            }
        } catch (_: Exception) {
            Toast.makeText(context, "Ошибка сети", Toast.LENGTH_SHORT).show()
        }
        // Reached after success, server refusal and caught exceptions alike, so the action loading
        // flag is cleared on each of those paths.
        isActionLoadingState.value = false
    }
}
