/*
 * Deletes a tournament when invoked as a click handler. It first passes false to showDeleteDialog
 * for the dialog state. It then launches a coroutine in the given scope that sends a
 * DeleteTournamentRequest through RetrofitClient.api and shows a toast with the outcome. It pops
 * the back stack only when the server reports success.
 */
package com.brarono.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.brarono.app.models.DeleteTournamentRequest
import com.brarono.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteTournamentClick(
    private val scope: CoroutineScope,
    private val showDeleteDialogState: MutableState<Boolean>,
    private val context: Context,
    private val tournamentId: String,
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        // This runs synchronously on the click, before the coroutine starts, so it does not wait
        // for the network call.
        showDeleteDialog(showDeleteDialogState, false)
        scope.launch {
            try {
                val api = RetrofitClient.api(context)
                val body = DeleteTournamentRequest(tournament_id = tournamentId)
                val resp = api.deleteTournament(body)
                val data = resp.body()
                // A toast is shown for every response, failed ones included, using message, then
                // error, then a fallback for the HTTP status.
                Toast.makeText(context, data?.message ?: data?.error ?: if (resp.isSuccessful) "Готово" else "Ошибка", Toast.LENGTH_SHORT).show()
                // Both the HTTP status and the body's success flag must hold. A 2xx response with
                // success false or a null body still shows the toast but stays on this screen.
                if (resp.isSuccessful && data?.success == true) {
                    navController.popBackStack()
                }
            } catch (_: Exception) {
                // Any exception thrown while building the client or calling the API ends here with
                // a generic toast, and no navigation happens.
                Toast.makeText(context, "Нет связи с сервером", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
