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

/** Paid / free label of a TournamentCard. */
internal class TournamentCardPaidLabel(private val isPaid: Boolean) {
    @Composable
    fun invoke() {
        // Both the label text and its colour depend on isPaid alone: paid is orange and free is
        // blue.
        // Keep the text and colour conditions in step, so a label never shows the other state's
        // colour.
        Text(
            text = if (isPaid) "ПЛАТНЫЙ" else "БЕСПЛАТНЫЙ",
            color = if (isPaid) accentOrange else accentBlue,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
