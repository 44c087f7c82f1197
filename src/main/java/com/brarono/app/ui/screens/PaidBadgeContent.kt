/*
 * Renders a single bold 10sp label whose wording and color are both picked from the one isPaid
 * flag, so the two always agree.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.accentOrange

/**
 * Paid / free badge of a tournament.
 */
@Composable
internal fun PaidBadgeContent(
    isPaid: Boolean,
) {
    val paidText = if (isPaid) "ПЛАТНЫЙ" else "БЕСПЛАТНЫЙ"
    // true pairs the orange accent with the paid wording, false pairs blue with the free wording.
    val paidColor = if (isPaid) accentOrange else accentBlue

    Text(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        text = paidText,
        color = paidColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
