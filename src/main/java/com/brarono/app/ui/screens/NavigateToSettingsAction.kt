/*
 * Navigates the given NavController to the "settings" route when invoked, adding it to the back
 * stack.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class NavigateToSettingsAction(private val navController: NavController) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("settings")
    }
}
