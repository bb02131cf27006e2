/*
 * Creates Retrofit services over two lazily built OkHttp clients with 15-second connect and read
 * timeouts. tokenClient is client plus one interceptor that sets the Authorization header on every
 * request. Each get call builds a fresh Retrofit that reads HttpConfig.HOST at that moment, so a
 * changed base address reaches only services created afterwards.
 */
package com.dorritro.lib.core.http

import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lib.core.http.converter.StringConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit services of the app API (base address from HttpConfig); the token service sends the
 * saved token as "Authorization: Bearer <token>".
 */
object RetrofitConfig {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    private val tokenClient: OkHttpClient by lazy {
        // The token is read for each request, so an existing service follows later login and
        // logout.
        client.newBuilder().addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Authorization", "Bearer ${SharedManager.getToken()}")
                    .build()
            )
        }.build()
    }

    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(HttpConfig.HOST)
        .client(client)
        .addConverterFactory(StringConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> getService(service: Class<T>): T = retrofit(client).create(service)

    fun <T> getTokenService(service: Class<T>): T = retrofit(tokenClient).create(service)
}
