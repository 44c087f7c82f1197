/*
 * Callback that navigates the shared controller to the "leaderboard" route, pushing it onto the
 * back stack.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class NavigateLeaderboard(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
            navController.navigate("leaderboard")
    }
}
