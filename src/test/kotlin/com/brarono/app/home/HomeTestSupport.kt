package com.brarono.app.home

import androidx.activity.OnBackPressedDispatcher
import androidx.navigation.NavBackStackEntry
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import com.brarono.app.AppRule
import com.brarono.app.models.NotifyRequest
import com.brarono.app.models.UpdateStatusRequest

/**
 * The entry AppNav shows now. AppNav keeps its NavController to itself, so this reads the back stack
 * of the ComposeNavigator that the NavHost's back handler holds.
 */
fun AppRule.currentEntry(): NavBackStackEntry? {
    var entry: NavBackStackEntry? = null
    compose.runOnIdle {
        val callbacks = OnBackPressedDispatcher::class.java.getDeclaredField("onBackPressedCallbacks")
            .apply { isAccessible = true }.get(compose.activity.onBackPressedDispatcher) as Iterable<*>
        val navigator = callbacks.filterNotNull()
            .mapNotNull { cb -> runCatching { cb.javaClass.getMethod("getCurrentOnBack").apply { isAccessible = true }.invoke(cb) }.getOrNull() }
            .flatMap { onBack -> onBack.javaClass.declaredFields.map { it.isAccessible = true; it.get(onBack) } }
            .filterIsInstance<ComposeNavigator>().first()
        val state = Navigator::class.java.getDeclaredMethod("getState").apply { isAccessible = true }
            .invoke(navigator) as androidx.navigation.NavigatorState
        entry = state.backStack.value.lastOrNull()
    }
    return entry
}

/** Waits until AppNav shows [route] with the argument id [id]. */
fun AppRule.waitForRoute(route: String, id: String? = null) = compose.waitUntil(10_000) {
    val e = currentEntry()
    e?.destination?.route == route && (id == null || e.arguments?.getString("id") == id)
}

/** Sends a notification as the admin, through the stand-in. */
fun AppRule.notify(title: String, body: String, tournamentId: String? = null) {
    val a = admin()
    call("POST", "api/admin/notify", NotifyRequest(title, body, tournamentId), a.token)
}

fun AppRule.setStatus(id: String, status: String) {
    val a = admin()
    call("PUT", "api/admin/tournaments/status", UpdateStatusRequest(a.id, id, status), a.token)
}
