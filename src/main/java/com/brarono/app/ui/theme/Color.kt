/*
 * Holds the app's fixed palette as packed ARGB values, all fully opaque (alpha FF); Theme.kt maps
 * some of them into the Material dark scheme.
 */
package com.brarono.app.ui.theme

import androidx.compose.ui.graphics.Color

val background     = Color(0xFF000000)
val cardBg         = Color(0xFF0F1117)
val surface        = Color(0xFF10141C)
val accentBlue     = Color(0xFF1F6BFF)
val accentOrange   = Color(0xFFFF5F2E)
val textPrimary    = Color(0xFFFFFFFF)
val textSecondary  = Color(0xFF9CA3AF)
val border         = Color(0xFF242A36)
val success        = Color(0xFF22C55E)
val warning        = Color(0xFFF59E0B)
val error          = Color(0xFFEF4444)
