/*
 * Builds the composable body of an exposed dropdown box from the caller's two MutableState
 * holders. The text field reads the chosen rank and shows a fixed prompt when it is empty. The
 * field is read-only, so the rank can change only through the menu. menuAnchor ties the field to
 * the menu's position. The menu opens and closes with the expanded state, and its dismiss handler
 * is remembered so the same instance survives recompositions.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brarono.app.ui.theme.accentBlue
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.textPrimary

// Content of the rank picker box: a read-only field showing the chosen rank and the menu of ranks.
@OptIn(ExperimentalMaterial3Api::class)
internal fun rankDropdownContent(
    newRankDelegate: MutableState<String>,
    expandedDelegate: MutableState<Boolean>,
    label: @Composable () -> Unit,
): @Composable ExposedDropdownMenuBoxScope.() -> Unit = {
    val rankName = readNewRank(newRankDelegate).ifEmpty { "Выбрать ранг MLBB" }
    OutlinedTextField(
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        value = rankName,
        onValueChange = rankFieldOnValueChange,
        readOnly = true,
        label = label,
        trailingIcon = { RankFieldTrailingIcon(expandedDelegate) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            focusedBorderColor = accentBlue,
            unfocusedBorderColor = border,
            cursorColor = accentBlue,
        ),
    )
    val expanded = readExpanded(expandedDelegate)
    val dropdownDismiss = remember { RankMenuDismiss(expandedDelegate) }
    ExposedDropdownMenu(expanded = expanded, onDismissRequest = dropdownDismiss) {
        // Both holders are passed on, so the items can write the same state that the field and the
        // dismiss handler read, and the field shows the new rank on the next recomposition.
        RankMenuItems(newRankDelegate, expandedDelegate)
    }
}
