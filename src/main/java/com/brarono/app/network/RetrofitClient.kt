/*
 * Builds and caches the Retrofit ApiService used for backend calls. clientFor keeps one OkHttp
 * client per package name, with BASIC logging, a bearer-token interceptor and 30-second connect,
 * read and write timeouts. api wraps that client in Retrofit with a Gson converter and reuses the
 * service until ApiConfig returns a different base URL. Both caches are guarded by locks, so
 * concurrent callers share the same instances.
 */
package com.brarono.app.network

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Reads auth_token from tourney_prefs on every request, the same file and key SessionStore
     * writes, so a login or logout takes effect on the next call without rebuilding the client.
     */
    private class AuthInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val prefs = context.getSharedPreferences("tourney_prefs", Context.MODE_PRIVATE)
            val token = prefs.getString("auth_token", null)
            // A null or empty token sends the request unchanged instead of adding a bare "Bearer "
            // header.
            val request = if (!token.isNullOrEmpty()) {
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
            } else {
                chain.request()
            }
            return chain.proceed(request)
        }
    }

    // One OkHttp client is cached per package name; the API instance is
    // rebuilt whenever the configured base URL changes.
    private val clients = mutableMapOf<String, okhttp3.OkHttpClient>()
    private var cachedApi: ApiService? = null
    /**
     * Compared only once cachedApi is non-null, so the first call to api always builds a service
     * whatever this starts as.
     */
    @Volatile private var cachedUrl: String = "https://backend.example/"

    /**
     * The interceptor gets the application context, so the cached client keeps that context rather
     * than the caller's.
     */
    private fun clientFor(context: Context): okhttp3.OkHttpClient = synchronized(clients) {
        val key = context.packageName
        clients[key] ?: okhttp3.OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AuthInterceptor(context.applicationContext))
            .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .build()
            .also { clients[key] = it }
    }

    @Synchronized
    fun api(context: Context): ApiService {
        val url = ApiConfig.get(context)
        val existing = cachedApi
        // When the URL changes, a new Retrofit is built, but the OkHttp client for the package is
        // reused.
        if (existing != null && cachedUrl == url) return existing

        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(clientFor(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // cachedUrl is set together with cachedApi inside the lock, so the pair always describes
        // the same service.
        return retrofit.create(ApiService::class.java).also {
            cachedApi = it
            cachedUrl = url
        }
    }
}
