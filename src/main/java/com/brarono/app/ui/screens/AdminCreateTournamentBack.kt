/*
 * Pops the navigation back stack once each time this no-argument callback runs.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

/** «Назад» с экрана создания турнира. */
internal class AdminCreateTournamentBack(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
