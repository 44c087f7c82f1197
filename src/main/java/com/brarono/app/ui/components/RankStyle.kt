/*
 * Holds a badge's text colour together with its background tint.
 */
package com.brarono.app.ui.components

import androidx.compose.ui.graphics.Color

data class RankStyle(val color: Color, val bg: Color)
