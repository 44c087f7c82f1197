/*
 * Click handler object that pops the navigation back stack once per invocation.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class PopBackStackClick(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
