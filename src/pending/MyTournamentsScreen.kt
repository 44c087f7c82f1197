package com.brarono.app.ui.screens

// TEMPORARY (issue 2): empty until the screen compiles
@androidx.compose.runtime.Composable
fun MyTournamentsScreen(navController: androidx.navigation.NavController) {}
