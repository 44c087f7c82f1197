/*
 * Renders the admin teams card for one lazy list item, passing the current value of the shared
 * teams state.
 */
package com.brarono.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Team

internal class AdminTeamsItem(private val teams: MutableState<List<Team>>) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    AdminTeamsCard(teams.value)
  }
}
