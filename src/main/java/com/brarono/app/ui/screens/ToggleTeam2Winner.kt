/*
 * Sets the winner state to "team2", or clears it to an empty string if it is already "team2".
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleTeam2Winner(
    private val winnerSideState: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        winnerSideState.value = if (winnerSideState.value == "team2") "" else "team2"
    }
}
