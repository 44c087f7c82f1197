package com.brarono.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.brarono.app.ui.theme.accentBlue

/**
 * Created once when the file loads, so every composition reuses these lambda instances instead of
 * allocating new ones.
 */
val lambda1: @Composable () -> Unit = TournamentsScreenLambda1()

val lambda2: @Composable () -> Unit = TournamentsScreenLambda2()

val lambda3: @Composable () -> Unit = TournamentsScreenLambda3()

val lambda4: @Composable () -> Unit = TournamentsScreenLambda4()

val lambda5: @Composable (List<TabPosition>) -> Unit = TournamentsScreenLambda5()

val lambda6: @Composable () -> Unit = TournamentsScreenLambda6()

val lambda7: @Composable () -> Unit = {
    Text("Платные", fontSize = 12.sp)
}

/**
 * The RowScope receiver means this can run only where a RowScope is supplied.
 */
val lambda8: @Composable RowScope.() -> Unit = {
    Text(text = "Повторить", color = accentBlue)
}
