package com.brarono.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.textPrimary

/**
 * Общие composable-лямбды главного экрана.
 */
internal object ComposableSingletonsHomeScreenKt

/**
 * Home screen title: the app name, bold, 20sp, in the primary text colour.
 */
internal val ComposableSingletonsHomeScreenKt.lambda1: @Composable () -> Unit
    get() = {
        Text("Brarono", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
