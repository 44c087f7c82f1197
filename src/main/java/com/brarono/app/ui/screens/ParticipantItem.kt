/*
 * Renders one participant from a fixed list as a full-width card. The list index picks the
 * participant, and ParticipantCardContent draws what appears inside the card.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarono.app.models.Participant
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg

/**
 * Indexed renderer for participants.
 */
internal class ParticipantItem(private val items: List<Participant>) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    // index must lie within items.
    val p = items[index]
    // The shape, background color and 1dp border are fixed, so only the card contents differ
    // between participants.
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg), border = BorderStroke(1.dp,
        border)) {
      // The content receives only the selected participant, not its index or the list.
      ParticipantCardContent(p)
    }
  }
}
