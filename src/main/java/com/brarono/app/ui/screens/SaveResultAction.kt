/*
 * Submits a match result to the server and, once the server confirms it, reloads all tournament
 * screen data. A call with both scores and the winner team id launches a coroutine on the given
 * scope and calls the API. It shows a toast for every outcome, then passes the shared state
 * holders to loadAll only after a confirmed save.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Match
import com.brarono.app.models.MatchResultRequest
import com.brarono.app.models.Participant
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveResultAction(
  private val scope: CoroutineScope,
  private val context: Context,
  private val match: Match,
  private val isLoading: MutableState<Boolean>,
  private val tournamentId: String,
  private val adminId: String,
  private val tournament: MutableState<Tournament?>,
  private val teams: MutableState<List<Team>>,
  private val participants: MutableState<List<Participant>>,
  private val matches: MutableState<List<Match>>,
  private val payments: MutableState<List<Payment>>,
) : (Int, Int, String) -> Unit {
  public override fun invoke(score1: Int, score2: Int, winnerTeamId: String) {
    scope.launch {
          try {
            val api = RetrofitClient.api(context)
            // Only the two scores and the winner id come from the caller; the third request field
            // is sent as null.
            val res = api.saveMatchResult(match.id, MatchResultRequest(score1, score2, null,
                winnerTeamId))
            // A save counts as successful only if the HTTP status is successful and the body
            // reports success true. A missing body or a false flag falls to the error branch.
            if (res.isSuccessful && res.body()?.success == true) {
              Toast.makeText(context, res.body()?.message ?: "Результат сохранён",
                  Toast.LENGTH_SHORT).show()
              // The reload follows the confirmed save, so the lists show the server's state after
              // the result.
              loadAll(scope, isLoading, context, tournamentId, adminId, tournament, teams,
                  participants, matches, payments)
            } else {
              Toast.makeText(context, res.body()?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
            }
          } catch (e: Exception) {
            // Any exception, such as a network failure, shows a no-connection message and leaves
            // all state untouched.
            Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
          }
        }
  }
}
