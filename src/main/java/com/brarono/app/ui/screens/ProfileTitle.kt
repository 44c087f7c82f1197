/*
 * Supplies semibold title text in textPrimary color as a no-argument composable lambda for a title
 * slot.
 */
package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.brarono.app.ui.theme.textPrimary

internal val ProfileTitle: @Composable () -> Unit = { Text("Профиль", color = textPrimary, fontWeight = FontWeight.SemiBold) }
