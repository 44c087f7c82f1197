/*
 * Selects a match's position as a comparable value for ordering.
 */
package com.brarono.app.ui.screens

import com.brarono.app.models.Match

internal object MatchPositionSelector : (Match) -> Comparable<*> {
  public override fun invoke(it: Match): Comparable<*> = it.position
}
