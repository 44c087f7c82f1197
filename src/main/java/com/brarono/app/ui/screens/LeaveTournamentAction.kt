/*
 * Cancels the user's tournament registration through the API, reports the result with a toast and
 * on success calls loadTournament with the states it was given. It follows the join action step
 * for step but makes no follow-up cancelIfEmpty call.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.brarono.app.models.ChatMessage
import com.brarono.app.models.LeaveRequest
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.models.TournamentParticipant
import com.brarono.app.network.MatchResultItem
import com.brarono.app.network.RetrofitClient

import kotlinx.coroutines.CoroutineScope

internal class LeaveTournamentAction(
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
     * Both a 2xx status and success == true in the body count as success; anything thrown,
     * including while building the API, ends in the network-error toast.
     */
    suspend fun run() {
        try {
            val api = RetrofitClient.api(context)
            val response = api.leaveTournament(LeaveRequest(tournament.id, userId))
            if (response.isSuccessful && response.body()?.success == true) {
                // Cleared as soon as the server confirms, before loadTournament is called.
                isRegisteredState.value = false
                Toast.makeText(context, "Запись отменена", Toast.LENGTH_SHORT).show()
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
                // The generic text covers a null body and a body with no error message.
                Toast.makeText(context, response.body()?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
            }
        } catch (_: Exception) {
            Toast.makeText(context, "Ошибка сети", Toast.LENGTH_SHORT).show()
        }
        // Sits outside the try so success, refusal and caught exceptions all clear the action
        // loading flag.
        isActionLoadingState.value = false
    }
}
