package com.brarono.app.adminusers

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brarono.app.network.RetrofitClient
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * The compose rule resumes the screens' coroutines unconfined, so after a Retrofit call they would
 * go on in OkHttp's thread (on a phone: the main thread), where Toast fails. This runs the app's
 * OkHttp calls, and what follows them, on the main looper; [restoreHttp] undoes it.
 */
@Suppress("UNCHECKED_CAST")
internal fun httpOnMainLooper(context: Context) {
    RetrofitClient.api(context)
    val clients = RetrofitClient::class.java.getDeclaredField("clients").apply { isAccessible = true }
        .get(RetrofitClient) as MutableMap<String, OkHttpClient>
    val main = Handler(Looper.getMainLooper())
    val executor = object : AbstractExecutorService() {
        override fun execute(command: Runnable) { main.post(command) }
        override fun shutdown() {}
        override fun shutdownNow(): List<Runnable> = emptyList()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
    }
    clients[context.packageName] = clients.getValue(context.packageName).newBuilder().dispatcher(Dispatcher(executor)).build()
    RetrofitClient::class.java.getDeclaredField("cachedApi").apply { isAccessible = true }.set(RetrofitClient, null)
}

@Suppress("UNCHECKED_CAST")
internal fun restoreHttp(context: Context) {
    (RetrofitClient::class.java.getDeclaredField("clients").apply { isAccessible = true }.get(RetrofitClient)
        as MutableMap<String, OkHttpClient>).remove(context.packageName)
    RetrofitClient::class.java.getDeclaredField("cachedApi").apply { isAccessible = true }.set(RetrofitClient, null)
}
