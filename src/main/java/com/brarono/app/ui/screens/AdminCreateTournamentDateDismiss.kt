/*
 * Closes the date picker by clearing its flag and leaves startTime as it was.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminCreateTournamentDateDismiss(
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
