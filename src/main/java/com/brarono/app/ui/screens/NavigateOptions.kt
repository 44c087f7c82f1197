package com.brarono.app.ui.screens

import androidx.navigation.NavOptionsBuilder

/**
 * This is a stateless singleton, so one instance serves every navigate call that passes it.
 */
internal object NavigateOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        // Clears the whole back stack, root graph included.
        builder.popUpTo(0, PopUpToInclusive)
    }
}
