/*
 * Supplies a pencil edit icon as shared composable slot content, tinted accentBlue and given a
 * content description for accessibility services.
 */
package com.brarono.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brarono.app.ui.theme.accentBlue

internal val EditIcon: @Composable () -> Unit = {
            Icon(Icons.Default.Edit, contentDescription = "Редактировать", tint = accentBlue)
        }
