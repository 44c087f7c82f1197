/*
 * Sends one reward request built from the admin id, the user's id, a null third field and the
 * current title and description values, then reports the outcome in a short toast.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brarono.app.models.AwardRewardRequest
import com.brarono.app.models.UserData
import com.brarono.app.network.RetrofitClient
import kotlinx.coroutines.CancellationException

/**
 * Toasts the outcome: success when the HTTP call succeeds and the body reports success, else the
 * server's error or a network error.
 */
suspend fun awardRewardCoroutine(context: Context, adminId: String, user: UserData, rewardTitleState: MutableState<String>, rewardDescState: MutableState<String>) {
    try {
        val result =             RetrofitClient.api(context).awardReward(
                AwardRewardRequest(
                        adminId,
                        user.id,
                        null,
                        rewardTitleState.value,
                        rewardDescState.value
                )
        )
        // Needs a 2xx status and a body whose success is exactly true; a null body or a false
        // success falls to the error branch.
        if (result.isSuccessful && result.body()?.success == true) {
            Toast.makeText(context, "Награда выдана", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, result.body()?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the scope stops the coroutine instead of being shown as a
        // network error.
        throw e
    } catch (e: Exception) {
        Toast.makeText(context, "Ошибка сети", Toast.LENGTH_SHORT).show()
    }
}
