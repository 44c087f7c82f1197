/*
 * Builds row content for a tournaments control: a trophy icon, a narrow gap and compact text,
 * placed in order by the enclosing Row.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes match TopPlayersLabel exactly (15dp icon, 5dp gap, 12sp text), so both render at the same
 * scale; the icon's null description means only the text is announced.
 */
internal val TournamentsLabel: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.EmojiEvents, null, modifier = Modifier.size(15.dp))
            Spacer(Modifier.width(5.dp))
            Text("Мои турниры", fontSize = 12.sp)
        }
