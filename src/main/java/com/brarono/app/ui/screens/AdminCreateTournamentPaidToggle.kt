/*
 * Copies each toggled value into isPaid, and submitCreateTournament sends entryFee only while it
 * is true.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminCreateTournamentPaidToggle(
    private val isPaid: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        isPaid.value = checked
    }
}
