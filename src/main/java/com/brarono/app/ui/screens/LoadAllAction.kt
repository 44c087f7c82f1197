/*
 * Wraps a full reload of the tournament screen's data as a no-argument function, so callbacks can
 * trigger it without knowing its inputs. It holds the scope, loading flag, identifiers and every
 * list or tournament state holder that loadAll fills.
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

internal class LoadAllAction(
  private val scope: CoroutineScope,
  private val isLoading: MutableState<Boolean>,
  private val context: Context,
  private val tournamentId: String,
  private val adminId: String,
  private val tournament: MutableState<Tournament?>,
  private val teams: MutableState<List<Team>>,
  private val participants: MutableState<List<Participant>>,
  private val matches: MutableState<List<Match>>,
  private val payments: MutableState<List<Payment>>,
) : () -> Unit {
  public override fun invoke() {
    // Each call forwards all held values unchanged to loadAll.
    loadAll(scope, isLoading, context, tournamentId, adminId, tournament, teams, participants,
        matches, payments)
  }
}
