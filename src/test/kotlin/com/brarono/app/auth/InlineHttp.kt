package com.brarono.app.auth

import android.content.Context
import com.brarono.app.network.RetrofitClient
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * Test-only: the compose test rule runs the screens' coroutines on an unconfined dispatcher, so a
 * Retrofit call may resume them on OkHttp's thread (on a phone they resume on the main thread),
 * where Toast and navigation fail. This runs each app call inline on the thread that enqueues it,
 * so the coroutine goes on where it started. Call it before the activity starts; AppRule drops the
 * client again at the next start.
 */
internal fun runHttpInline(context: Context) {
    RetrofitClient.api(context)
    val field = RetrofitClient::class.java.getDeclaredField("clients").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val clients = field.get(RetrofitClient) as MutableMap<String, OkHttpClient>
    val executor = object : AbstractExecutorService() {
        override fun execute(command: Runnable) = command.run()
        override fun shutdown() {}
        override fun shutdownNow(): List<Runnable> = emptyList()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
    }
    clients[context.packageName] = clients.getValue(context.packageName).newBuilder().dispatcher(Dispatcher(executor)).build()
    RetrofitClient::class.java.getDeclaredField("cachedApi").apply { isAccessible = true }.set(RetrofitClient, null)
}

