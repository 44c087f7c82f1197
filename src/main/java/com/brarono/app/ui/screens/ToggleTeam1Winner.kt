/*
 * Sets the winner state to "team1", or clears it to an empty string if it is already "team1".
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleTeam1Winner(
    private val winnerSideState: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        winnerSideState.value = if (winnerSideState.value == "team1") "" else "team1"
    }
}
