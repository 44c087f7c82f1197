/*
 * Callback that navigates the shared controller to the "my_tournaments" route, pushing it onto the
 * back stack.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class NavigateMyTournaments(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
            navController.navigate("my_tournaments")
    }
}
