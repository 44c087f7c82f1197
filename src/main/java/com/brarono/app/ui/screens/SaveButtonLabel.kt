/*
 * Row content for the save button, showing the in-progress label while savingInfo is true and the
 * idle label otherwise.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue

@Composable
internal fun RowScope.SaveButtonLabel(savingInfo: Boolean) {
    Text(if (savingInfo) "Сохраняем..." else "Сохранить", color = accentBlue)
}
