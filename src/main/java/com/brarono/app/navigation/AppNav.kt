/*
 * Builds the app's navigation graph and, before any routing, decides whether a saved login can be
 * reused. A launched effect reads the stored token and probes the server's health endpoint. If
 * that call throws, it looks for a local server instead, then sets two state flags. The flags are
 * handed to the region gate screen, which is the start destination and receives the new values
 * once the check ends. Each other route maps to one screen, and routes with an id segment pass
 * that id on as a string.
 */
package com.brarono.app.navigation

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.brarono.app.network.ApiConfig
import com.brarono.app.network.LocalServerFinder
import com.brarono.app.network.RetrofitClient
import com.brarono.app.network.SessionStore

import com.brarono.app.ui.screens.AdminCreateTournamentScreen
import com.brarono.app.ui.screens.AdminManageTournamentScreen
import com.brarono.app.ui.screens.AdminMenuScreen
import com.brarono.app.ui.screens.AdminNotifyScreen
import com.brarono.app.ui.screens.AdminPaymentsScreen
import com.brarono.app.ui.screens.AdminTournamentsListScreen
import com.brarono.app.ui.screens.AdminUsersScreen
import com.brarono.app.ui.screens.BracketScreen
import com.brarono.app.ui.screens.HomeScreen
import com.brarono.app.ui.screens.LeaderboardScreen
import com.brarono.app.ui.screens.LoginScreen
import com.brarono.app.ui.screens.MyTournamentsScreen
import com.brarono.app.ui.screens.NotificationScreen
import com.brarono.app.ui.screens.PaymentScreen
import com.brarono.app.ui.screens.ProfileScreen
import com.brarono.app.ui.screens.RegionGateScreen
import com.brarono.app.ui.screens.RegisterScreen
import com.brarono.app.ui.screens.SettingsScreen
import com.brarono.app.ui.screens.TournamentDetailScreen

@Composable
fun AppNav() {
    val context = LocalContext.current
    val navController = rememberNavController()
    // Only the auth_token key is read from these private preferences here.
    val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)

    // This stays false until the effect below finishes, so the gate screen can tell "still
    // checking" apart from "no session".
    var sessionReady by remember { mutableStateOf(false) }
    var hasSession by remember { mutableStateOf(false) }

    // Keying on Unit runs the check once while AppNav stays composed, not on every recomposition.
    LaunchedEffect(Unit) {
        val token = prefs.getString("auth_token", null)
        // A null or empty token means there is no session to check, so no network call is made.
        if (token.isNullOrEmpty()) {
            sessionReady = true
            return@LaunchedEffect
        }
        // This is three-valued: true for a successful response, false for an error response, and
        // null when the call throws, for example with no connection.
        val reachable = try {
            RetrofitClient.api(context).health().isSuccessful
        } catch (e: Exception) { null }

        if (reachable == null) {
            // Server unreachable: look for a local server and check the session against it
            val found = try { LocalServerFinder.discover(context) } catch (e: Exception) { null }
            if (found != null) {
                ApiConfig.setLocal(context, found.baseUrl)
                // A throw on this retry gives true, so only an error response from the found
                // server clears the session.
                val retried = try { RetrofitClient.api(context).health().isSuccessful } catch (e: Exception) { true }
                if (retried) hasSession = true else SessionStore.clear(context)
            } else {
                // If no local server is found, the session is kept, so starting offline leaves the
                // user signed in.
                hasSession = true
            }
        } else if (reachable) {
            hasSession = true
        } else {
            // The server answered but rejected the call, so the stored session is cleared and
            // hasSession stays false.
            SessionStore.clear(context)
        }
        sessionReady = true
    }

    NavHost(navController = navController, startDestination = "region_gate") {
        composable("region_gate") { RegionGateScreen(navController, sessionReady, hasSession) }
        composable("login") { LoginScreen(navController) }
        composable("register") { RegisterScreen(navController) }
        composable("home") { HomeScreen(navController) }
        // If the id argument is missing, an empty string is passed and the screen must cope with
        // it.
        composable("tournament/{id}") { backStackEntry ->
            TournamentDetailScreen(navController, backStackEntry.arguments?.getString("id") ?: "")
        }
        composable("bracket/{id}") { backStackEntry ->
            BracketScreen(navController, backStackEntry.arguments?.getString("id") ?: "")
        }
        composable("payment/{id}") { backStackEntry ->
            PaymentScreen(navController, backStackEntry.arguments?.getString("id") ?: "")
        }
        composable("leaderboard") { LeaderboardScreen(navController) }
        composable("notifications") { NotificationScreen(navController) }
        composable("profile") { ProfileScreen(navController) }
        composable("settings") { SettingsScreen(navController) }
        composable("my_tournaments") { MyTournamentsScreen(navController) }
        composable("admin") { AdminMenuScreen(navController) }
        composable("admin/create") { AdminCreateTournamentScreen(navController) }
        composable("admin/tournaments") { AdminTournamentsListScreen(navController) }
        composable("admin/manage/{id}") { backStackEntry ->
            AdminManageTournamentScreen(navController, backStackEntry.arguments?.getString("id") ?: "")
        }
        composable("admin/users") { AdminUsersScreen(navController) }
        composable("admin/payments") { AdminPaymentsScreen(navController) }
        composable("admin/notify") { AdminNotifyScreen(navController) }
    }
}
