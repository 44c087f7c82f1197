/*
 * Shows a tournament card's status as semibold 11 sp text, padded 8 dp sideways and 3 dp
 * vertically. The caller chooses both the text and the colour; this label makes neither choice and
 * only sets the size, weight and padding.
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

/** Status label of a TournamentCard. */
internal class TournamentCardStatusLabel(
    private val statusText: String,
    private val statusColor: Color
) {
    @Composable
    fun invoke() {
        Text(
            text = statusText,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = statusColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
