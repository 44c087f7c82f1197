/*
 * Entry screen that always renders the home screen with the profile not opened.
 */
package com.brarono.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun MainScreen(navController: NavController) {
    // Показываем всегда домашнюю вкладку
    HomeScreen(navController = navController, openProfile = false)
}
