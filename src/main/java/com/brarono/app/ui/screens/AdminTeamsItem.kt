package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Team
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

/**
 * Lazy-list item that shows the whole team list in one card, reading teams.value on every
 * composition.
 */
private class AdminTeamsItem(private val teams: MutableState<List<Team>>) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  public override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    AdminTeamsCard(teams.value)
  }
}
