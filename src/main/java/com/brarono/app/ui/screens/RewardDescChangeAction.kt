/*
 * Text-change callback that stores each new description string in the description state.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class RewardDescChangeAction(
    private val rewardDescState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        rewardDescState.value = it
    }
}
