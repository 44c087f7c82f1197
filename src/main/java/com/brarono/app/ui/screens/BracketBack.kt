/*
 * Leaves the bracket screen by popping one entry from the navigation back stack.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class BracketBack(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
