/*
 * Sends the create-tournament form to the server and reports the outcome in toasts. Each field is
 * read once from its state holder into a CreateTournamentRequest. A reply that succeeds and has
 * success set to true leaves the screen, and any other reply shows the server's error text or a
 * generic one. A thrown exception is caught and shows a network-error toast.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.brarono.app.models.CreateTournamentRequest
import com.brarono.app.network.RetrofitClient

internal suspend fun submitCreateTournament(
    context: Context,
    adminId: String,
    navController: NavController,
    title: MutableState<String>,
    gameMode: MutableState<String>,
    description: MutableState<String>,
    rules: MutableState<String>,
    startTime: MutableState<Long>,
    slots: MutableState<String>,
    isPaid: MutableState<Boolean>,
    rewards: MutableState<String>,
    entryFee: MutableState<String>,
    currency: MutableState<String>,
    discordLink: MutableState<String>,
    bracketSize: MutableState<String>,
    isLoading: MutableState<Boolean>,
) {
    try {
        val api = RetrofitClient.api(context)
        // A bracketSize that is not numeric becomes 0, so an empty value sends 0. entryFee goes
        // out empty when the tournament is not paid.
        val resp = api.createTournament(
            CreateTournamentRequest(
                adminId,
                title.value,
                gameMode.value,
                description.value,
                rules.value,
                startTime.value,
                slots.value.toInt(),
                isPaid.value,
                rewards.value,
                if (isPaid.value) entryFee.value else "",
                currency.value,
                discordLink.value,
                bracketSize.value.toIntOrNull() ?: 0,
            )
        )
        val body = resp.body()
        if (resp.isSuccessful && body?.success == true) {
            Toast.makeText(context, "Турнир создан!", Toast.LENGTH_SHORT).show()
            navController.popBackStack()
        } else {
            Toast.makeText(context, body?.error ?: "Ошибка", Toast.LENGTH_SHORT).show()
        }
    } catch (_: Exception) {
        Toast.makeText(context, "Ошибка сети", Toast.LENGTH_SHORT).show()
    }
    // This runs after a success, an error reply or a caught exception, so the loading flag clears
    // in every one of those cases, even after popBackStack.
    isLoading.value = false
}
