/*
 * Builds the MovieApiService proxy over an OkHttp client with a disk cache in the app cache
 * directory. One interceptor runs at both application and network level: offline it forces answers
 * from the cache, online it copies each request's Cache-Control, usually set by @Headers in
 * MovieApiService, onto the response so the cache keeps it that long. Responses decode as plain
 * strings or JSON and come back as RxJava 2 Observables.
 */
package zmob.com.magnetman.data.remote

import android.content.Context
import android.text.TextUtils

import com.google.gson.GsonBuilder

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import zmob.com.magnetman.other.Utils.NetworkUtils
import zmob.com.magnetman.other.config.Config

object MovieApiClient {

    /**
     * Each call builds a new OkHttpClient and Retrofit instance, all sharing the same cache
     * directory.
     */
    fun retrofit(context: Context): MovieApiService {

        val builder = OkHttpClient.Builder()

        val cacheFile =  File(context.cacheDir, "network")
        // 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
        val cache = Cache(cacheFile, 10485760L)
        /**
         * 离线时强制读缓存，在线时用请求的Cache-Control改写响应头
         */
        val interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    //没网强制从缓存读取
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                }

                val response = chain.proceed(request)
                // For getHitMovies this gives "public, max-age=28800"; a request without a
                // Cache-Control header gives an empty string.
                val cacheControl = request.cacheControl().toString()

                if (NetworkUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(cacheControl)) {
                    return response.newBuilder()
                            .header("Cache-Control", cacheControl)
                            .removeHeader("Pragma")
                            .build()
                } else {
                    return response.newBuilder()
                            .build()
                }
            }
        }

        val client = builder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(cache)
                .addInterceptor(interceptor)
                .addNetworkInterceptor(interceptor)
                .build()

        val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .serializeNulls()
                .create()

        return Retrofit.Builder()
                .baseUrl(Config.API_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(MovieApiService::class.java);
    }
}
