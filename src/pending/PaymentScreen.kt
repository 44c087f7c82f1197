package com.brarono.app.ui.screens

// TEMPORARY (issue 2): empty until the screen is written
@androidx.compose.runtime.Composable
fun PaymentScreen(navController: androidx.navigation.NavController, id: String) {}
