/*
 * Shows a news card's tag as bold 9 sp text in the theme's accentBlue, padded 6 dp sideways and 2
 * dp vertically.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.accentBlue

/** Tag label of a NewsCard. */
internal class NewsCardTagLabel(private val tag: String) {
    @Composable
    fun invoke() {
        // The tag is drawn exactly as passed, and an empty tag still takes up its padding.
        Text(
            text = tag,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = accentBlue, fontSize = 9.sp, fontWeight = FontWeight.Bold
        )
    }
}
