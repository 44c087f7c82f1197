/*
 * Composable button label, used inside a RowScope, that reads the saving flag. Because the flag is
 * Compose state, the label recomposes and shows the in-progress text while a save runs.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.ui.theme.accentBlue

internal class SavingButtonLabel(
    private val savingPassword: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (savingPassword.value) "Сохраняем..." else "Изменить",
            color = accentBlue
        )
    }
}
