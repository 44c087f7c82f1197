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
 * Indexed renderer for participants. Every entry in items must be a Participant.
 */
internal class ParticipantItem(private val items: List<Any?>) {
  @Composable
  operator fun invoke(p1: LazyItemScope, index: Int) {
    // The cast throws if the entry is another type, and index must lie within items.
    val p = items[index] as Participant
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg), border = BorderStroke(1.dp,
        border)) {
      ParticipantCardContent(p)
    }
  }
}
