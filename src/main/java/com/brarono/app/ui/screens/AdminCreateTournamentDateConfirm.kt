package com.brarono.app.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.util.Calendar

/** Есть выбранная дата — добавляем к ней часы и минуты из startTime. */
@OptIn(ExperimentalMaterial3Api::class)
internal class AdminCreateTournamentDateConfirm(
    private val dateState: DatePickerState,
    private val startTime: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Without a selected date, startTime is left unchanged, but the picker still closes.
        dateState.selectedDateMillis?.let { dateMillis ->
            val cal = Calendar.getInstance()
            cal.timeInMillis = startTime.value
            val h = cal.get(Calendar.HOUR_OF_DAY)
            val m = cal.get(Calendar.MINUTE)
            // The hour and minute from startTime are added to the picked day; 14:30 adds
            // 14*3600000 + 30*60000 = 52200000 ms.
            cal.timeInMillis = dateMillis + h * 3600000L + m * 60000L
            startTime.value = cal.timeInMillis
        }
        showDatePicker.value = false
    }
}
