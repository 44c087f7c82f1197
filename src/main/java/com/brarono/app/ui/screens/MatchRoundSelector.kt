/*
 * Selects a match's round as a comparable value for ordering.
 */
package com.brarono.app.ui.screens

import com.brarono.app.models.Match

internal object MatchRoundSelector : (Match) -> Comparable<*> {
  public override fun invoke(it: Match): Comparable<*> = it.round
}
