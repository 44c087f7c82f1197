package com.brarono.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarono.app.models.Participant
import com.brarono.app.ui.theme.border
import com.brarono.app.ui.theme.cardBg
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Indexed renderer for participants. Every entry in items must be a Participant.
 */
private class ParticipantItem(private val items: List<Any?>) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
  @Composable
  public override fun invoke(p1: LazyItemScope, index: Int, p2: Composer, p3: Int) {
    // The cast throws if the entry is another type, and index must lie within items.
    val p = items[index] as Participant
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg), border = BorderStroke(1.dp,
        border)) {
      ParticipantCardContent(p)
    }
  }
}
