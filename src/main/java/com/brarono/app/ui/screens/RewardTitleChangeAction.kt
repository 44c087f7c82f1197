/*
 * Text-change callback that stores each new title string in the title state.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState

class RewardTitleChangeAction(
    private val rewardTitleState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        rewardTitleState.value = it
    }
}
