/*
 * Keeps only the digits of the input, at most three. For example, "1a2b34" stores "123".
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

internal class Score2Filter(
    private val score2State: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        score2State.value = it.filter { char -> char.isDigit() }.take(3)
    }
}
