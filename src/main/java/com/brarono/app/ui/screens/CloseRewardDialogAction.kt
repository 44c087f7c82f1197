/*
 * Closes the reward dialog by setting the reward target state to null.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData

class CloseRewardDialogAction(
    private val rewardTargetState: MutableState<UserData?>
) : () -> Unit {
    override fun invoke() {
        rewardTargetState.value = null
    }
}
