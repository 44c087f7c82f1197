/*
 * Turns a rank into a canonical lowercase key, a display name and a colour pair, and draws them as
 * a rounded badge. RankBadge calls normalizeRankKey and rankDisplayName with the same arguments,
 * so the key and the name agree. It draws nothing when the name is empty, then passes the key to
 * rankStyle for colours. MLBB_RANK_LIST holds 28 name-to-key pairs, ordered from the lowest tier
 * to the highest.
 */
package com.brarono.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.accentBlue

val MLBB_RANK_LIST = listOf(
    "Воин III" to "warrior", "Воин II" to "warrior", "Воин I" to "warrior",
    "Элита III" to "elite", "Элита II" to "elite", "Элита I" to "elite",
    "Мастер IV" to "master", "Мастер III" to "master", "Мастер II" to "master", "Мастер I" to "master",
    "Грандмастер IV" to "grandmaster", "Грандмастер III" to "grandmaster", "Грандмастер II" to "grandmaster", "Грандмастер I" to "grandmaster",
    "Эпик V" to "epic", "Эпик IV" to "epic", "Эпик III" to "epic", "Эпик II" to "epic", "Эпик I" to "epic",
    "Легенда V" to "legend", "Легенда IV" to "legend", "Легенда III" to "legend", "Легенда II" to "legend", "Легенда I" to "legend",
    "Мифик" to "mythic",
    "Мифическая честь" to "mythical_honor",
    "Мифическая слава" to "mythical_glory",
    "Мифический бессмертный" to "mythical_immortal",
)

// Uses the explicit key if given, otherwise guesses it from the (Russian) rank name.
fun normalizeRankKey(rank: String?, rankKey: String?): String {
    // A non-empty explicit key wins and is not checked against the known keys. An unknown key
    // therefore reaches rankStyle's fallback colours.
    rankKey?.lowercase()?.takeIf { it.isNotEmpty() }?.let { return it }
    // A null rank becomes an empty string and falls through to the empty-key branch.
    val r = rank?.lowercase()?.replace("ё", "е") ?: ""
    // Substring checks run in order, so "Грандмастер II" lowercases to "грандмастер ii" and
    // matches grandmaster before the broader "мастер" test.
    return when {
        r.contains("бессмертн") -> "mythical_immortal"
        r.contains("слава") -> "mythical_glory"
        r.contains("честь") -> "mythical_honor"
        r.contains("мифик") && !r.contains("честь") && !r.contains("слава") -> "mythic"
        r.contains("легенд") -> "legend"
        r.contains("эпик") -> "epic"
        r.contains("грандмастер") -> "grandmaster"
        r.contains("мастер") -> "master"
        r.contains("элит") -> "elite"
        r.contains("воин") -> "warrior"
        else -> ""
    }
}

/**
 * Known keys collapse to the tier name without its division, so "Эпик III" shows as "Эпик".
 * Unknown keys show the raw rank, or "" when it is null.
 */
fun rankDisplayName(rank: String?, rankKey: String?): String {
    val k = normalizeRankKey(rank, rankKey)
    return when (k) {
        "warrior" -> "Воин"
        "elite" -> "Элита"
        "master" -> "Мастер"
        "grandmaster" -> "Грандмастер"
        "epic" -> "Эпик"
        "legend" -> "Легенда"
        "mythic" -> "Мифик"
        "mythical_honor" -> "Мифическая честь"
        "mythical_glory" -> "Мифическая слава"
        "mythical_immortal" -> "Мифический бессмертный"
        else -> rank ?: ""
    }
}

/**
 * Each bg is the text colour at low alpha (0.15–0.22). The exception is mythical_immortal, which
 * pairs red text with a yellow-tinted background. Any other key, including "", gets accentBlue.
 */
fun rankStyle(k: String): RankStyle = when (k) {
    "warrior" -> RankStyle(Color(0xFFB08A57), Color(0xFFB08A57).copy(alpha = 0.18f))
    "elite" -> RankStyle(Color(0xFFC9C9C9), Color(0xFFC9C9C9).copy(alpha = 0.16f))
    "master" -> RankStyle(Color(0xFFFFD166), Color(0xFFFFD166).copy(alpha = 0.18f))
    "grandmaster" -> RankStyle(Color(0xFF3FBFBF), Color(0xFF3FBFBF).copy(alpha = 0.18f))
    "epic" -> RankStyle(Color(0xFFB57BFF), Color(0xFFB57BFF).copy(alpha = 0.18f))
    "legend" -> RankStyle(Color(0xFF4DA3FF), Color(0xFF4DA3FF).copy(alpha = 0.18f))
    "mythic" -> RankStyle(Color(0xFFFF4D6D), Color(0xFFFF4D6D).copy(alpha = 0.18f))
    "mythical_honor" -> RankStyle(Color(0xFF7C9BFF), Color(0xFF7C9BFF).copy(alpha = 0.18f))
    "mythical_glory" -> RankStyle(Color(0xFFFFB800), Color(0xFFFFB800).copy(alpha = 0.18f))
    "mythical_immortal" -> RankStyle(Color(0xFFFF3B3B), Color(0xFFFFD93B).copy(alpha = 0.22f))
    else -> RankStyle(accentBlue, accentBlue.copy(alpha = 0.15f))
}

@Composable
fun RankBadge(rank: String? = null, rankKey: String? = null, modifier: Modifier = Modifier) {
    val k = normalizeRankKey(rank, rankKey)
    val name = rankDisplayName(rank, rankKey)
    // An empty name happens only when no known key was found and rank is null or empty, so the
    // badge then emits no UI.
    if (name.isEmpty()) return
    val style = rankStyle(k)

    Row(
        modifier = modifier
            .background(style.bg, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A small square swatch in the rank colour at 0.9 alpha sits before the label.
        Box(
            modifier = Modifier
                .size(14.dp)
                .background(style.color.copy(alpha = 0.9f), RoundedCornerShape(3.dp)),
        )
        Text(
            text = name,
            color = style.color,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
