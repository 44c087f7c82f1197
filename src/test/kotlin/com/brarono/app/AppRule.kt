package com.brarono.app

import android.content.Context
import android.telephony.TelephonyManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.brarono.app.models.AuthResponse
import com.brarono.app.models.CreateTournamentRequest
import com.brarono.app.models.LoginRequest
import com.brarono.app.models.RegisterRequest
import com.brarono.app.network.ApiConfig
import com.brarono.app.network.RegionChecker
import com.brarono.app.network.RetrofitClient
import com.brarono.app.network.SessionStore
import com.brarono.app.stubs.BackendStub
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Test harness: starts the backend stand-in on 127.0.0.1, gives the device a SIM country, points the app's
 * server setting at the stand-in, runs [before] (users, tournaments, a stored session), then starts
 * MainActivity, unless [launch] is false.
 */
class AppRule(
    private val country: String = "kz",
    private val latestVersionCode: Int = 0,
    private val downloadUrl: String = "",
    private val launch: Boolean = true,
    private val before: AppRule.() -> Unit = {}
) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()
    lateinit var backend: BackendStub
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            freshStart()
            backend = BackendStub(latestVersionCode = latestVersionCode,
                latestVersionName = if (latestVersionCode > 0) "2.0.0" else "", downloadUrl = downloadUrl).start()
            try {
                shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso(country)
                ApiConfig.set(context, backend.baseUrl)
                before()
                runHttpInline()
                (if (launch) compose.apply(base, description) else base).evaluate()
            } finally {
                backend.stop()
            }
        }
    }

    /**
     * Each test is a new start of the app, as a new process would be: RetrofitClient's cached client and
     * WorkManager's instance keep the application context of the test that made them, so they are dropped.
     */
    private fun freshStart() {
        fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        (field(RetrofitClient::class.java, "clients").get(RetrofitClient) as MutableMap<*, *>).clear()
        field(RetrofitClient::class.java, "cachedApi").set(RetrofitClient, null)
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { field(WorkManagerImpl::class.java, it).set(null, null) }
    }

    /**
     * The compose test rule runs the screens' coroutines unconfined, so a Retrofit call would resume them on
     * OkHttp's thread (on a phone they resume on the main thread), where Toast and navigation fail. The app's
     * client therefore runs each call inline on the thread that makes it, so its coroutine goes on where it started.
     */
    private fun runHttpInline() = runHttpWith { it.run() }

    /** Swaps the app's OkHttp client for one whose calls are handed to [execute]. */
    fun runHttpWith(execute: (Runnable) -> Unit) {
        RetrofitClient.api(context)
        val clients = RetrofitClient::class.java.getDeclaredField("clients").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val byPackage = clients.get(RetrofitClient) as MutableMap<String, OkHttpClient>
        val executor = object : AbstractExecutorService() {
            override fun execute(command: Runnable) = execute(command)
            override fun shutdown() {}
            override fun shutdownNow(): List<Runnable> = emptyList()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        }
        byPackage[context.packageName] = byPackage.getValue(context.packageName).newBuilder().dispatcher(Dispatcher(executor)).build()
        RetrofitClient::class.java.getDeclaredField("cachedApi").apply { isAccessible = true }.set(RetrofitClient, null)
    }

    class Session(val token: String, val id: String, val accountId: String, val role: String)

    private val gson = Gson()

    /** One call to the stand-in's HTTP API; answers the JSON body, whatever the status. */
    fun call(method: String, path: String, body: Any? = null, token: String? = null): JsonObject {
        val c = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return gson.fromJson(stream.reader().readText(), JsonObject::class.java)
    }

    private fun session(json: JsonObject): Session {
        val auth = gson.fromJson(json, AuthResponse::class.java)
        val user = auth.user!!
        return Session(auth.token!!, user.id, user.account_id, user.role)
    }

    fun register(accountId: String, password: String = "secret1", nickname: String = "Player$accountId"): Session =
        session(call("POST", "api/auth/register",
            RegisterRequest(nickname, accountId, "2403", password, password)))

    fun login(accountId: String, password: String = "secret1"): Session =
        session(call("POST", "api/auth/login", LoginRequest(accountId, password)))

    fun admin(): Session = login("admin", "admin123")  // the stand-in's default admin

    /** Stores a session as an earlier login of the app would have. */
    fun signIn(s: Session) =
        SessionStore.save(context, s.token, s.id, s.accountId, s.role, null, null, "Player${s.accountId}", "2403")

    /** Stores a region verdict as an earlier start of the app would have. */
    fun cacheRegion(code: String = "KZ", allowed: Boolean = true) = RegionChecker.remember(context, code, allowed)

    /** Creates a tournament as the admin; answers its id. */
    fun createTournament(
        title: String = "Cup",
        startTime: Long = System.currentTimeMillis() + 86_400_000L,
        slots: Int = 8,
        paid: Boolean = false,
        fee: String = ""
    ): String {
        val a = admin()
        val r = call("POST", "api/admin/tournaments", CreateTournamentRequest(a.id, title, "5v5", "Desc", "Rules",
            startTime, slots, paid, "Prize", entry_fee = fee), a.token)
        return r.get("tournament_id").asString
    }

    /** AppNav's NavController, found among the activity's lifecycle observers (NavHost registers it there). */
    fun navController(): NavController {
        val registry = compose.activity.lifecycle
        val observers = registry.javaClass.getDeclaredField("observerMap").apply { isAccessible = true }.get(registry) as Iterable<*>
        return observers.firstNotNullOf { entry ->
            val observer = (entry as Map.Entry<*, *>).key!!
            observer.javaClass.declaredFields.firstNotNullOfOrNull { it.apply { isAccessible = true }.get(observer) as? NavController }
        }
    }

    /** Waits for home, then opens the admin menu by Home's profile tab and its admin (or moderator) row. */
    fun openAdmin() {
        waitForText("Профиль")
        compose.onNodeWithText("Профиль").performClick()
        compose.onNode(hasText("Админ-панель") or hasText("Панель модератора")).performScrollTo().performClick()
        compose.waitUntil(10_000) { navController().currentDestination?.route == "admin" }
    }

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun assertNoText(text: String) =
        assertTrue(compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())
}
