/*
 * Pops the top destination off the given NavController's back stack when invoked.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

internal class PopBackAction(private val navController: NavController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
