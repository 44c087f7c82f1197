/*
 * Marks a popUpTo call as inclusive, so the target destination is popped as well.
 */
package com.brarono.app.ui.screens

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
