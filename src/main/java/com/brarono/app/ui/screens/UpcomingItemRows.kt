/*
 * Builds the upcoming-tournament row for a lazy-list index. The Tournament at that position is
 * paired with an OpenUpcomingTournament bound to the same NavController and tournament.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.brarono.app.models.Tournament

/** Upcoming tournament rows. */
class UpcomingItemRows(
    private val items: List<Tournament>,
    private val navController: NavController
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val t = items[index]
        // A new action object is made each time this row recomposes.
        UpcomingRow(t, OpenUpcomingTournament(navController, t))
    }
}
