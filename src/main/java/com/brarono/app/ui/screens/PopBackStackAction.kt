/*
 * Pops the navigation back stack of the given controller when invoked.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

class PopBackStackAction(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
