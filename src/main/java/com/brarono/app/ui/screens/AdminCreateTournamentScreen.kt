/*
 * Builds the admin form for creating a tournament: a top bar, a scrolling column of inputs, and
 * date and time dialogs that share a single start time in epoch milliseconds. Each input is kept
 * in a remembered MutableState. The holder objects, not just their values, go to the helper
 * handlers and to submitCreateTournament, so those calls read and write the same state the form
 * shows. The submit button runs three checks in order. It then sets the loading flag and starts
 * the submit call in a coroutine tied to this screen's composition.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange
import com.brarono.app.ui.theme.background
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import com.brarono.app.ui.theme.textPrimary
import com.brarono.app.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminCreateTournamentScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read from private shared preferences each time the screen recomposes. The elvis operator
    // turns a null result into the empty string, so adminId is never null.
    val adminId = context.getSharedPreferences("tourney_prefs", android.content.Context.MODE_PRIVATE)
        .getString("user_id", "") ?: ""

    // Each field keeps both the state object and a delegated var. The var gives short reads and
    // writes in the UI code, and the object is what the handlers and submit call receive. Plain
    // remember keeps these values across recompositions but not across a configuration change.
    val titleState = remember { mutableStateOf("") }
    var title by titleState
    val gameModeState = remember { mutableStateOf("Classic") }
    var gameMode by gameModeState
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState
    val rulesState = remember { mutableStateOf("") }
    var rules by rulesState
    val totalSlotsState = remember { mutableStateOf("16") }
    var totalSlots by totalSlotsState
    val isPaidState = remember { mutableStateOf(false) }
    var isPaid by isPaidState
    val rewardsState = remember { mutableStateOf("") }
    var rewards by rewardsState
    val entryFeeState = remember { mutableStateOf("") }
    var entryFee by entryFeeState
    val currencyState = remember { mutableStateOf("KZT") }
    var currency by currencyState
    val discordLinkState = remember { mutableStateOf("") }
    var discordLink by discordLinkState
    // Bracket size is stored as text so it can be compared directly with the chip values below.
    // "0" is the automatic option.
    val bracketSizeState = remember { mutableStateOf("0") }
    var bracketSize by bracketSizeState
    // The default start is one hour ahead (3_600_000 ms = 60 × 60 × 1000). It is computed only on
    // the first composition, not on each recomposition.
    val startTimeState = remember { mutableStateOf(System.currentTimeMillis() + 3_600_000L) }
    var startTime by startTimeState
    // While true, this disables the submit button and changes its label. Nothing in this function
    // sets it back to false; the submit call gets its state holder.
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    val showTimePickerState = remember { mutableStateOf(false) }
    var showTimePicker by showTimePickerState

    // Rebuilt on every recomposition. The first three modes fill the first chip row and the rest
    // fill the second, so the split depends on this order.
    val modes = listOf("Classic", "Ranked", "Brawl", "Custom", "1v1", "5v5")
    // The pattern gives exactly 16 characters: indices 0–9 hold the date, index 10 is the space
    // and 11–15 hold the time. The two start buttons slice the string by these positions.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

    if (showDatePicker) {
        // The state is remembered only while the dialog is shown. Each time it opens, it starts
        // again from the current startTime's local day (the picker reads days in UTC).
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = startTime + java.util.TimeZone.getDefault().getOffset(startTime))
        // The outside-tap dismissal and the cancel button use the same handler built from the
        // visibility flag. The confirm handler also gets the picker state and the start time
        // state, so it can write the chosen day back.
        DatePickerDialog(
            onDismissRequest = AdminCreateTournamentDateDismiss(showDatePickerState),
            confirmButton = {
                TextButton(onClick = AdminCreateTournamentDateConfirm(datePickerState, startTimeState, showDatePickerState)) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = AdminCreateTournamentDateDismiss(showDatePickerState)) { Text("Отмена") }
            },
            colors = DatePickerDefaults.colors(containerColor = cardBg)
        ) {
            // The day, year and today colors are set on the picker itself. The dialog only gets
            // the container color.
            DatePicker(
                state = datePickerState,
                colors = DatePickerDefaults.colors(
                    containerColor = cardBg,
                    titleContentColor = textPrimary,
                    headlineContentColor = textPrimary,
                    yearContentColor = textSecondary,
                    currentYearContentColor = accentBlue,
                    selectedYearContentColor = accentBlue,
                    dayContentColor = textPrimary,
                    selectedDayContentColor = accentBlue,
                    todayContentColor = accentOrange,
                    todayDateBorderColor = accentOrange
                )
            )
        }
    }

    if (showTimePicker) {
        // Calendar uses the device's default time zone, so the hour and minute are local. Unlike
        // the date picker, no UTC offset adjustment is needed.
        val calTime = Calendar.getInstance().apply { timeInMillis = startTime }
        // Remembered only while the dialog is shown, so each opening starts from the current
        // startTime. is24Hour matches the HH field in dateFormat.
        val timePickerState = rememberTimePickerState(
            initialHour = calTime.get(Calendar.HOUR_OF_DAY),
            initialMinute = calTime.get(Calendar.MINUTE),
            is24Hour = true
        )
        // An AlertDialog hosts the TimePicker in its text slot, centered horizontally. Confirm and
        // dismiss are wired the same way as in the date dialog, using the time picker state.
        AlertDialog(
            onDismissRequest = AdminCreateTournamentTimeDismiss(showTimePickerState),
            confirmButton = {
                TextButton(onClick = AdminCreateTournamentTimeConfirm(timePickerState, startTimeState, showTimePickerState)) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = AdminCreateTournamentTimeDismiss(showTimePickerState)) { Text("Отмена") }
            },
            text = {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    TimePicker(state = timePickerState)
                }
            },
            containerColor = cardBg
        )
    }

    // The top bar stays fixed, and only the inner column below it scrolls.
    Column(modifier = Modifier.fillMaxSize().background(background)) {
        TopAppBar(
            title = {
                Text("Создать турнир", color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            },
            navigationIcon = {
                IconButton(onClick = AdminCreateTournamentBack(navController)) {
                    // A null content description means screen readers get no label for this icon.
                    Icon(Icons.Default.ArrowBack, null, tint = textPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background)
        )

        // verticalScroll comes before padding, so the 16 dp padding is part of the scrolled
        // content and scrolls with it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            AdminField(title, { title = it }, "Название турнира")
            AdminField(description, { description = it }, "Описание", minLines = 3)
            AdminField(rules, { rules = it }, "Правила", minLines = 3)
            // Only digits are stored, so the value is empty or all digits. Emptiness, zero and
            // overflow are caught by the submit check, not here.
            AdminField(totalSlots, { totalSlots = it.filter { c -> c.isDigit() } }, "Количество слотов")

            Text("Режим игры", color = textSecondary, fontSize = 12.sp)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Exactly one chip is highlighted, because gameMode starts as "Classic" and can
                // only be set to a value from modes.
                modes.take(3).forEach { mode ->
                    FilterChip(
                        selected = gameMode == mode,
                        onClick = { gameMode = mode },
                        label = { Text(mode, fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = textSecondary,
                            selectedContainerColor = accentBlue.copy(alpha = 0.2f),
                            selectedLabelColor = accentBlue
                        )
                    )
                }
            }
            // Holds the modes after the first three: "Custom", "1v1" and "5v5".
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                modes.drop(3).forEach { mode ->
                    FilterChip(
                        selected = gameMode == mode,
                        onClick = { gameMode = mode },
                        label = { Text(mode, fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = textSecondary,
                            selectedContainerColor = accentBlue.copy(alpha = 0.2f),
                            selectedLabelColor = accentBlue
                        )
                    )
                }
            }

            // ── Paid toggle ──
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                border = BorderStroke(1.dp, if (isPaid) accentOrange.copy(alpha = 0.5f) else border)
            ) {
                // SpaceBetween together with the weighted text column keeps the Switch at the end,
                // whatever the text length.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // weight(1f) lets the two text lines take the remaining width and wrap,
                    // instead of pushing the Switch off screen.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Платный турнир", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text(
                            if (isPaid) "Участники платят взнос, укажите награды"
                            else "Бесплатный турнир, награды не обязательны",
                            color = textSecondary, fontSize = 12.sp
                        )
                    }
                    // The toggle handler is built from the isPaid state holder. Turning paid off
                    // here does not clear entryFee or currency; they stay in state while hidden.
                    Switch(
                        checked = isPaid,
                        onCheckedChange = AdminCreateTournamentPaidToggle(isPaidState),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = accentOrange,
                            checkedTrackColor = accentOrange.copy(alpha = 0.4f)
                        )
                    )
                }
            }

            // This field is shown for free tournaments as well. It is required only for a paid one.
            AdminField(rewards, { rewards = it }, "Награды (для платных обязательно)", minLines = 2)

            // The fee and currency inputs appear only for paid tournaments. For a free tournament,
            // the submit sends an empty fee whatever was entered before.
            if (isPaid) {
                // Only digits and dots are kept, so input such as "1.2.3" can pass here; the fee is
                // sent as text.
                AdminField(entryFee, { entryFee = it.filter { c -> c.isDigit() || c == '.' } }, "Взнос за участие (например 500)")
                // Currency defaults to "KZT", one of the four chips, so one chip is always
                // selected.
                Text("Валюта", color = textSecondary, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Rebuilt on each recomposition. The selected value is stored as the same code
                    // string shown on the chip.
                    listOf("KZT", "RUB", "BYN", "USD").forEach { cur ->
                        FilterChip(
                            selected = currency == cur,
                            onClick = { currency = cur },
                            label = { Text(cur, fontSize = 12.sp) },
                            colors = FilterChipDefaults.filterChipColors(
                                labelColor = textSecondary,
                                selectedContainerColor = accentOrange.copy(alpha = 0.2f),
                                selectedLabelColor = accentOrange
                            )
                        )
                    }
                }
            }

            // The text is stored exactly as typed. No filtering or format check happens in this
            // function.
            AdminField(discordLink, { discordLink = it }, "Ссылка на Discord (необязательно)")

            Text("Размер турнирной сетки", color = textSecondary, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Chips show the raw size, except "0", which shows the auto label. The hint line
                // below explains this option.
                listOf("0","4","8","16","32","64").forEach { size ->
                    FilterChip(
                        selected = bracketSize == size,
                        onClick = { bracketSize = size },
                        label = { Text(if (size == "0") "Авто" else size, fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = textSecondary,
                            selectedContainerColor = accentBlue.copy(alpha = 0.2f),
                            selectedLabelColor = accentBlue
                        )
                    )
                }
            }
            Text("0 — сетка создастся автоматически по числу участников (2, 4, 8, 16...).", color = textSecondary, fontSize = 11.sp)

            Text("Время старта", color = textSecondary, fontSize = 12.sp)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(
                    onClick = { showDatePicker = true },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = accentBlue)
                ) {
                    // The first 10 characters of the formatted start time are the dd.MM.yyyy part.
                    // Tapping opens the date dialog.
                    Text(dateFormat.format(Date(startTime)).substring(0, 10), fontSize = 13.sp)
                }
                OutlinedButton(
                    onClick = { showTimePicker = true },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = accentBlue)
                ) {
                    // Everything from index 11 on is the HH:mm part. Tapping opens the time
                    // dialog.
                    Text(dateFormat.format(Date(startTime)).substring(11), fontSize = 13.sp)
                }
            }

            // The when branches are tried in order, and only the first failing check shows a
            // toast. For example, an empty title on a paid tournament with no rewards reports only
            // the title. isEmpty is used, so a title of only spaces passes.
            Button(
                onClick = {
                    when {
                        title.isEmpty() -> Toast.makeText(context, "Введите название", Toast.LENGTH_SHORT).show()
                        isPaid && rewards.isEmpty() -> Toast.makeText(context, "Для платного турнира укажите награды", Toast.LENGTH_SHORT).show()
                        // Here toInt runs only after toIntOrNull has succeeded. Empty text and
                        // digit strings beyond Int range give null, and "0" fails the <= 0 test,
                        // so all three show the slots toast.
                        totalSlots.toIntOrNull() == null || totalSlots.toInt() <= 0 -> Toast.makeText(context, "Укажите корректное количество слотов", Toast.LENGTH_SHORT).show()
                        else -> {
                            // Set before the coroutine starts, so the next recomposition disables
                            // the button while the call runs.
                            isLoading = true
                            // rememberCoroutineScope is cancelled when this composable leaves the
                            // composition, which also cancels a submit still in progress.
                            scope.launch {
                                // The state holders are passed instead of their values, so the
                                // call reads whatever the fields hold when it runs and can write
                                // state back. The argument order must match the callee's parameter
                                // list.
                                submitCreateTournament(
                                    context, adminId, navController, titleState, gameModeState, descriptionState,
                                    rulesState, startTimeState, totalSlotsState, isPaidState, rewardsState,
                                    entryFeeState, currencyState, discordLinkState, bracketSizeState, isLoadingState,
                                )
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentOrange)
            ) {
                // The label follows isLoading, the same flag that sets the button's enabled state.
                Text(if (isLoading) "Создание..." else "Создать турнир", color = textPrimary)
            }
            // Adds space after the button at the bottom of the scrolled content.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Shared styled text field for the form. It stores nothing itself: each caller's onValueChange
 * decides what is kept, which is why the slot and fee filters are in the callers' lambdas. No
 * maxLines is set, so fields grow past minLines as text is added.
 */
@Composable
fun AdminField(value: String, onValueChange: (String) -> Unit, label: String, minLines: Int = 1) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label, color = textSecondary) },
        minLines = minLines,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            cursorColor = accentBlue,
            focusedBorderColor = accentBlue,
            unfocusedBorderColor = border
        )
    )
}
