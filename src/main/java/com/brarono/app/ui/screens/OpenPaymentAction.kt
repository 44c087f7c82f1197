/*
 * Packages navigation to one tournament's payment route as a no-argument callback that can serve
 * as a click handler.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class OpenPaymentAction(
    private val navController: NavController,
    private val tournamentId: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate("payment/$tournamentId")
    }
}
