package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp

import com.brarono.app.ui.theme.accentOrange

/**
 * The RowScope receiver fits a Row-based slot such as button content.
 */
val registerLambda3: @Composable RowScope.() -> Unit = {
    Text("Войти", color = accentOrange, fontSize = 13.sp)
}
