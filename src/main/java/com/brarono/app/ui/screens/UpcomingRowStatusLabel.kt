/*
 * Shows an upcoming row's status as semibold text in the caller's colour. Next to
 * TournamentCardStatusLabel it uses 10 sp instead of 11 sp and 4 dp of vertical padding instead of
 * 3 dp, with the same 8 dp sideways.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Status label of an UpcomingRow. */
internal class UpcomingRowStatusLabel(
    private val statusText: String,
    private val statusColor: Color
) {
    @Composable
    fun invoke() {
        Text(
            text = statusText,
            color = statusColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
