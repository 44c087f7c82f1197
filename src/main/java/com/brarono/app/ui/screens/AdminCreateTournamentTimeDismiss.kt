/*
 * Closes the time picker by clearing its flag and leaves startTime as it was.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminCreateTournamentTimeDismiss(
    private val showTimePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTimePicker.value = false
    }
}
