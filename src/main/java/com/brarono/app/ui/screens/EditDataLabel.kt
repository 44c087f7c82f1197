/*
 * Builds row content for an account-data edit control: a small settings icon, a fixed gap, then a
 * text label, placed in that order by the enclosing Row.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The icon passes a null content description, so screen readers skip it and announce only the text
 * that follows.
 */
internal val EditDataLabel: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.Settings, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            Text("Изменить данные аккаунта", fontSize = 13.sp)
        }
