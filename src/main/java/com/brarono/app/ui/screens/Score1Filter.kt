package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

// Keeps only digits, at most three of them.
internal class Score1Filter(
    private val score1State: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        // Example: "1a2b34" becomes "123", because digits past the third are dropped.
        score1State.value = it.filter { char -> char.isDigit() }.take(3)
    }
}
