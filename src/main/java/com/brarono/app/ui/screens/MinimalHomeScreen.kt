/*
 * Shows a full-screen centred column with the app title and a logout button. Pressing the button
 * clears the stored session and shows a brief toast. It then navigates to the "login" route and
 * empties the back stack, so Back cannot return to earlier screens.
 */
package com.brarono.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.brarono.app.network.SessionStore

@Composable
fun MinimalHomeScreen(navController: NavController) {
    // Read once during composition so that the click lambda can pass it to the session store and
    // the toast.
    val ctx = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F1026))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Brarono",
            color = Color.White,
            fontSize = 26.sp
        )
        Button(onClick = {
            SessionStore.clear(ctx)
            Toast.makeText(ctx, "Выход", Toast.LENGTH_SHORT).show()
            navController.navigate("login") {
                // popUpTo(0) with inclusive pops every destination before login is pushed, which
                // leaves login as the only entry.
                popUpTo(0) { inclusive = true }
            }
        }, content = ComposableSingletonsMinimalHomeScreen.logoutLabel)
    }
}
