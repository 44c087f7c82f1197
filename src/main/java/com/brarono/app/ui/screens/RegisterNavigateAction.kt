/*
 * Function object that opens the register route when invoked, leaving the current screen on the
 * back stack.
 */
package com.brarono.app.ui.screens

import androidx.navigation.NavController

class RegisterNavigateAction(private val navController: NavController) : (() -> Unit) {
                            override fun invoke() {
                                navController.navigate("register")
                            }
                        }
