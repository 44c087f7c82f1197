package com.brarono.app.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.util.Calendar
import java.util.TimeZone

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
            // The picker gives the picked day's midnight in UTC: its day is read in UTC and set
            // on startTime, whose local hour and minute stay.
            val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = dateMillis }
            cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            startTime.value = cal.timeInMillis
        }
        showDatePicker.value = false
    }
}
