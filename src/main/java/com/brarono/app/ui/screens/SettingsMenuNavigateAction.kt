/*
 * Does the same as NavigateToSettingsAction: invoking it navigates this NavController to the
 * "settings" route.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class SettingsMenuNavigateAction(private val navController: NavController) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("settings")
    }
}
