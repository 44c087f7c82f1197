/*
 * Stores and reads the API base URL in private SharedPreferences, together with a flag that says
 * whether the URL points at a local server. Every URL that is written or read passes through
 * normalize, so callers always get a scheme and a trailing slash, and a missing entry falls back
 * to the public URL. set writes the flag from the URL, setLocal forces it to true, reset clears
 * both keys, and isLocalServer reads them.
 */
package com.brarono.app.network

import android.content.Context

/**
 * Управление базовым URL API.
 */
object ApiConfig {
    private const val PREFS = "tourney_prefs"
    private const val KEY = "base_url"
    private const val KEY_IS_LOCAL = "base_url_is_local"

    const val PUBLIC_BASE_URL = "https://app-server.example/"
    const val LOCAL_BASE_URL = "http://192.168.0.107:8787/"

    const val CLOUD_BASE_URL = "https://cloud-api.example/"
    const val DEFAULT_BASE_URL = PUBLIC_BASE_URL

    fun get(context: Context): String {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: PUBLIC_BASE_URL
        return normalize(raw)
    }

    fun set(context: Context, url: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, normalize(url))
            .putBoolean(KEY_IS_LOCAL, isLocal(url))
            .apply()
    }

    fun setLocal(context: Context, url: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, normalize(url))
            .putBoolean(KEY_IS_LOCAL, true)
            .apply()
    }

    fun reset(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY)
            .remove(KEY_IS_LOCAL)
            .apply()
    }

    fun isLocalServer(context: Context): Boolean {
        // The stored flag is checked first. Only when it is false or absent is the URL itself
        // tested, so setLocal can mark as local a URL that isLocal would reject.
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_IS_LOCAL, false)) return true
        return isLocal(get(context))
    }

    fun isLocal(url: String): Boolean {
        val n = normalize(url).lowercase()
        return n.startsWith("http://") && (
            n.contains("192.168.") || n.contains("10.0.") || n.contains(".local") ||
                n.contains("127.0.0.1") || n.contains("localhost")
        )
    }

    fun normalize(url: String): String {
        var u = url.trim()
        if (u.isEmpty()) return PUBLIC_BASE_URL

        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            u = if (looksLocal(u)) "http://$u" else "https://$u"
        }

        if (!u.endsWith("/")) u += "/"
        return u
    }

    private fun looksLocal(url: String): Boolean {
        val host = url.substringBefore('/').trim()
        return host.startsWith("192.168.") ||
            host.startsWith("10.") ||
            host.startsWith("127.") ||
            host == "localhost" ||
            host.endsWith(".local") ||
            host.endsWith(".lan")
    }
}
