package com.brarono.app.ui.screens

import androidx.navigation.NavController

private class NavigateBack(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
            // popBackStack returns false when nothing can be popped, and that result is ignored.
            navController.popBackStack()
    }
}
