/*
 * Confirms the reward dialog: for a title with non-whitespace text it launches
 * awardRewardCoroutine in the given scope with the title and description states, then clears the
 * target state to close the dialog.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brarono.app.models.UserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Выдаёт награду, если заголовок не пустой, и закрывает диалог
class AwardRewardClickAction(
    private val scope: CoroutineScope,
    private val rewardTitleState: MutableState<String>,
    private val context: Context,
    private val adminId: String,
    private val user: UserData,
    private val rewardDescState: MutableState<String>,
    private val rewardTargetState: MutableState<UserData?>
) : () -> Unit {
    override fun invoke() {
        if (rewardTitleState.value.isNotBlank()) scope.launch {
            awardRewardCoroutine(context, adminId, user, rewardTitleState, rewardDescState)
        }
        // Runs even for a blank title, which closes the dialog without sending a request.
        rewardTargetState.value = null
    }
}
