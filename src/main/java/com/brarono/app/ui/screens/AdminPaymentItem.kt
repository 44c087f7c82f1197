/*
 * Renders one admin payment row of a lazy list. The index picks a payment from a list fixed at
 * construction. The row gets an actions object holding the coroutine scope, context, identifiers
 * and the shared tournament, team, participant, match, payment and loading states it can change.
 */
package com.brarono.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brarono.app.models.Match
import com.brarono.app.models.Payment
import com.brarono.app.models.Team
import com.brarono.app.models.Tournament
import com.brarono.app.models.Participant
import kotlinx.coroutines.CoroutineScope

class AdminPaymentItem(
    private val items: List<Payment>,
    private val coroutineScope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val context: Context,
    private val tournamentId: String,
    private val adminId: String,
    private val tournamentState: MutableState<Tournament?>,
    private val teamsState: MutableState<List<Team>>,
    private val participantsState: MutableState<List<Participant>>,
    private val matchesState: MutableState<List<Match>>,
    private val paymentsState: MutableState<List<Payment>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // Unlike the match item, this call reads no state values itself. An out-of-range i throws,
        // and the actions object is rebuilt on every call.
        AdminPaymentRow(
            payment = items[i],
            actions = AdminPaymentRowActions(
                coroutineScope = coroutineScope,
                isLoadingState = isLoadingState,
                context = context,
                tournamentId = tournamentId,
                adminId = adminId,
                tournamentState = tournamentState,
                teamsState = teamsState,
                participantsState = participantsState,
                matchesState = matchesState,
                paymentsState = paymentsState
            )
        )
    }
}
