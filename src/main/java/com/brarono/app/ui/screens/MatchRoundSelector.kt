package com.brarono.app.ui.screens

import com.brarono.app.models.Match
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Returns a match's round as the key for ordering matches.
 */
private object MatchRoundSelector : Lambda<Comparable<*>>(1), Function1<Match, Comparable<*>> {
  public override fun invoke(it: Match): Comparable<*> = it.round
}
