package com.brarono.app.ui.screens

import androidx.navigation.PopUpToBuilder

private object PopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        // Inclusive also removes the popUpTo target itself, not only the entries above it.
        popUpToBuilder.inclusive = true
    }
}
