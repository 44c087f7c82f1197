/*
 * Back callback: each call pops the top destination off the controller's back stack.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

class PaymentScreenBackAction(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
