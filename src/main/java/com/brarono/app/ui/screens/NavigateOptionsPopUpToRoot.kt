package com.brarono.app.ui.screens

import androidx.navigation.NavOptionsBuilder

/**
 * Clears the whole back stack when navigating.
 */
internal object NavigateOptionsPopUpToRoot : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Inclusive also removes the matched entry, so no earlier screen remains below.
        navigate.popUpTo(0, PopUpToInclusive)
    }
}
