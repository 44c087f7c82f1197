/*
 * Decides whether the device's country is on an allow-list and caches the verdict in shared
 * preferences. detect runs on the IO dispatcher and tries the SIM or network country, then two IP
 * lookup services in turn, then the default locale. It returns the first answer with a source
 * label and isAllowed's verdict. remember stores a result, isChecked, cachedCountry and
 * cachedAllowed read it back, and forget removes all three keys at once.
 */
package com.brarono.app.network

import android.content.Context
import android.telephony.TelephonyManager

import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object RegionChecker {

    // Страны, ДЛЯ которых разрешён доступ к приложению. Всё остальное —
    // блокируется.
    val ALLOWED_REGIONS: List<String> = listOf("KZ", "BY", "RU")

    /**
     * One preferences file holds all three keys, which remember writes and forget removes
     * together.
     */
    private const val PREFS = "tourney_prefs"
    private const val KEY_CHECKED = "region_checked"
    private const val KEY_CODE = "region_code"
    private const val KEY_ALLOWED = "region_allowed"

    data class Result(val countryCode: String, val source: String, val allowed: Boolean)

    fun isChecked(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CHECKED, false)

    /**
     * Returns an empty string before any remember call or after forget.
     */
    fun cachedCountry(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CODE, "") ?: ""

    /** Последний кэш. Если проверки ещё не было — возвращает true. */
    fun cachedAllowed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ALLOWED, true)

    /**
     * Writes the three keys in a single edit; apply updates memory at once and persists in the
     * background, so the cached getters see the new values immediately.
     */
    fun remember(context: Context, countryCode: String, allowed: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_CHECKED, true)
            .putString(KEY_CODE, countryCode)
            .putBoolean(KEY_ALLOWED, allowed)
            .apply()
    }

    fun forget(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(KEY_CHECKED)
            .remove(KEY_CODE)
            .remove(KEY_ALLOWED)
            .apply()
    }

    /**
     * Trims, upper-cases and keeps two characters: " kz " becomes "KZ" and passes, "RUS" is cut to
     * "RU" and passes, and "us" becomes "US" and is blocked. A result shorter than two characters
     * is let through.
     */
    fun isAllowed(code: String): Boolean {
        val c = code.trim().uppercase(Locale.ROOT).take(2)
        // Код, который не удалось распознать, не блокируется
        if (c.length != 2) return true
        return c in ALLOWED_REGIONS
    }

    /**
     * Лучший-effort определение страны:
     * 1. SIM-card country (telephonyManager)
     * 2. IP → country (несколько публичных сервисов).
     * 3. Locale устройства.
     *
     * Не бросает исключений.
     */
    suspend fun detect(context: Context): Result = withContext(Dispatchers.IO) {
        // 1) SIM country (мгновенно, без сети)
        detectSimCountry(context)?.let { sim ->
            return@withContext Result(sim, "sim", isAllowed(sim))
        }

        // 2) IP country (нужна сеть)
        detectIpCountry()?.let { ipC ->
            return@withContext Result(ipC, "ip", isAllowed(ipC))
        }

        // 3) Fallback — Locale
        val locale = Locale.getDefault().country?.uppercase(Locale.ROOT)?.take(2).orEmpty()
        // An empty locale country gives an empty countryCode here, which isAllowed lets through.
        return@withContext Result(locale, "locale", isAllowed(locale))
    }

    /**
     * Uses the SIM country, or the network country when the SIM value is blank, and keeps its
     * first two characters only if all are letters; any exception yields null.
     */
    private fun detectSimCountry(context: Context): String? {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val sim = tm?.simCountryIso?.trim()?.uppercase(Locale.ROOT)
            val net = tm?.networkCountryIso?.trim()?.uppercase(Locale.ROOT)
            (sim?.takeIf { it.isNotEmpty() } ?: net)?.take(2)?.takeIf { it.isNotEmpty() && it.all(Char::isLetter) }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Asks each service in order with six-second timeouts; a short or non-letter answer, an HTTP
     * error or any exception moves on to the next, and null sends detect to the locale.
     */
    private suspend fun detectIpCountry(): String? {
        val urls = listOf(
            "https://api.country.is/" to "json",
            "https://ipinfo.io/country" to "text"
        )
        for ((url, kind) in urls) {
            try {
                val raw = httpGet(url, 6_000)
                val code = when (kind) {
                    "json" -> JSONObject(raw).optString("country", "")
                    else -> raw
                }.trim().uppercase(Locale.ROOT).take(2)
                if (code.length == 2 && code.all(Char::isLetter)) return code
            } catch (_: Throwable) { /* try next */ }
        }
        return null
    }

    /**
     * Blocking GET that returns the whole body as text for 2xx statuses; other statuses throw, and
     * finally disconnects even when reading fails.
     */
    private fun httpGet(url: String, timeoutMs: Int): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("User-Agent", "Brarono/1.0 (Android)")
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw RuntimeException("HTTP $code")
            return conn.inputStream.bufferedReader().use(BufferedReader::readText)
        } finally {
            conn.disconnect()
        }
    }
}
