package com.brarono.app

import androidx.compose.runtime.Composable
import com.brarono.app.navigation.AppNav
import com.brarono.app.ui.components.UpdateAvailableDialog
import com.brarono.app.ui.theme.TourneyKZRUTheme

/** The app's root: the theme around the navigation graph and the update prompt. */
@Composable
fun App() {
    TourneyKZRUTheme {
        AppNav()
        UpdateAvailableDialog()
    }
}
