/*
 * Reads and writes the signed-in user's session in the tourney_prefs SharedPreferences file, which
 * RetrofitClient also reads for the bearer token. save writes every session field at once,
 * updateProfile edits profile fields later, token and isLoggedIn read the token, and clear wipes
 * the session. All writes use apply, so later reads in the same process see them at once while the
 * disk write happens in the background.
 */
package com.brarono.app.network

import android.content.Context
import android.content.SharedPreferences

/** Stores the authenticated session in SharedPreferences. */
object SessionStore {
    private const val PREFS = "tourney_prefs"

    /**
     * Includes fcm_token, which save never writes, so clear also drops the stored push token.
     */
    private val SESSION_KEYS = arrayOf(
        "auth_token", "user_id", "account_id", "nickname", "game_server_id",
        "email", "role", "avatar_url", "rank", "fcm_token"
    )

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun save(
        context: Context,
        token: String?,
        userId: String?,
        accountId: String?,
        role: String?,
        avatarUrl: String?,
        rank: String?,
        nickname: String? = null,
        gameServerId: String? = null,
        email: String? = null
    ) {
        // SharedPreferences treats putString with null as a removal, so any null argument here
        // deletes that field instead of keeping the old value.
        prefs(context).edit()
            .putString("auth_token", token)
            .putString("user_id", userId)
            .putString("account_id", accountId)
            .putString("role", role)
            .putString("avatar_url", avatarUrl)
            .putString("rank", rank)
            .putString("nickname", nickname)
            .putString("game_server_id", gameServerId)
            .putString("email", email)
            .apply()
    }

    /** Overwrites the cached profile; role, avatar and rank only when given. */
    fun updateProfile(
        context: Context,
        accountId: String?,
        nickname: String?,
        gameServerId: String?,
        email: String?,
        role: String? = null,
        avatarUrl: String? = null,
        rank: String? = null
    ) {
        // These four are always written, so null removes them; for example, updateProfile(ctx,
        // "a", "n", null, null) deletes game_server_id and email but leaves role untouched.
        val editor = prefs(context).edit()
            .putString("account_id", accountId)
            .putString("nickname", nickname)
            .putString("game_server_id", gameServerId)
            .putString("email", email)
        role?.let { editor.putString("role", it) }
        avatarUrl?.let { editor.putString("avatar_url", it) }
        rank?.let { editor.putString("rank", it) }
        editor.apply()
    }

    fun token(context: Context): String? = prefs(context).getString("auth_token", null)

    /**
     * An empty stored token counts as logged out, which matches the interceptor skipping the
     * header for it.
     */
    fun isLoggedIn(context: Context): Boolean = !token(context).isNullOrEmpty()

    fun clear(context: Context) {
        // Only the listed keys are removed; any other keys in the file survive.
        prefs(context).edit().apply {
            SESSION_KEYS.forEach { remove(it) }
            apply()
        }
    }
}
