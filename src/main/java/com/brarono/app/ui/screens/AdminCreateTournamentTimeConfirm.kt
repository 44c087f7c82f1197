/*
 * Puts the time picker's hour and minute onto startTime, keeping its date, and then closes the
 * picker.
 */
package com.brarono.app.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import java.util.Calendar

@OptIn(ExperimentalMaterial3Api::class)
internal class AdminCreateTournamentTimeConfirm(
    private val timeState: TimePickerState,
    private val startTime: MutableState<Long>,
    private val showTimePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = startTime.value
        // The fields are set in the device's default time zone, so picking 18:30 gives local 18:30
        // on the same day; seconds and milliseconds keep their old values.
        cal.set(Calendar.HOUR_OF_DAY, timeState.hour)
        cal.set(Calendar.MINUTE, timeState.minute)
        startTime.value = cal.timeInMillis
        showTimePicker.value = false
    }
}
