/*
 * Builds row content for a top-players control: a leaderboard icon, a narrow gap and compact text,
 * placed in order by the enclosing Row.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The 15dp icon, 5dp gap and 12sp text are one step smaller than EditDataLabel's 16dp, 8dp and
 * 13sp; the null description leaves the text as the only spoken label.
 */
internal val TopPlayersLabel: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.Leaderboard, null, modifier = Modifier.size(15.dp))
            Spacer(Modifier.width(5.dp))
            Text("Топ игроков", fontSize = 12.sp)
        }
