/*
 * Wraps a bracket reload as a no-argument callback. It captures the scope, context, tournament id,
 * isLoading and the three result holders once, so each call repeats the same load.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Match
import com.brarono.app.models.Team
import kotlinx.coroutines.CoroutineScope

internal class BracketReload(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val tournamentId: String,
    private val matches: MutableState<List<Match>>,
    private val teams: MutableState<List<Team>>,
    private val names: MutableState<Map<String, String>>,
) : () -> Unit {
    /**
     * The arguments are passed through unchanged, so whatever loadBracket writes to matches,
     * teams, names and isLoading goes straight into the captured holders.
     */
    override fun invoke() {
        loadBracket(
            scope,
            isLoading,
            context,
            tournamentId,
            matches,
            teams,
            names,
        )
    }
}
