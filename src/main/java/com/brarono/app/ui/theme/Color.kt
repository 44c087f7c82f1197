package com.brarono.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are 0xAARRGGBB; the leading FF keeps every color fully opaque.
 */
val Background     = Color(0xFF000000)
val CardBg         = Color(0xFF0F1117)
val Surface        = Color(0xFF10141C)
val AccentBlue     = Color(0xFF1F6BFF)
val AccentOrange   = Color(0xFFFF5F2E)
val TextPrimary    = Color(0xFFFFFFFF)
val TextSecondary  = Color(0xFF9CA3AF)
val Border         = Color(0xFF242A36)
val Success        = Color(0xFF22C55E)
val Warning        = Color(0xFFF59E0B)
val Error          = Color(0xFFEF4444)
