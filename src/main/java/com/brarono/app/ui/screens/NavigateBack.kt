/*
 * Callback that pops the top destination off the navigation back stack and ignores whether
 * anything was popped.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class NavigateBack(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        popBack()
    }

    private fun popBack() {
        navController.popBackStack()
    }
}
