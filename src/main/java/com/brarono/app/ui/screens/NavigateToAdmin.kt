package com.brarono.app.ui.screens

import androidx.navigation.NavController

/**
 * Opens the admin screen from the settings screen.
 */
internal class NavigateToAdmin(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        // The route must match a destination registered in the graph, or navigate throws.
        navController.navigate("admin")
    }
}
