package com.tornetra.animal_elimination.http

import android.util.Log
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.NetworkUtils
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.http.header.BaseRequestData
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import unnamed.Consumer
import unnamed.HttpCallback
import unnamed.SchedulerProvider
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Posts JSON bodies to the backend (UrlConfig's base URL + path). Each body carries the request
 * header from AppContext.createRequestHeader as "phead".
 */
class HttpManager private constructor() {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The answer, parsed into the callback's type argument, reaches onSuccess on the main thread,
     * also when the server refuses (a non-zero code, read by the caller). A failed request or an
     * unreadable answer reaches onError on the main thread, or only the log when there is none.
     */
    @JvmOverloads
    fun <T> postObject(path: String, body: BaseRequestData, callback: HttpCallback<T>, onError: Consumer<Throwable>? = null) {
        post(path, body)
            .map { JSON.parseObject<T>(it, callback.responseType) }
            .observeOn(SchedulerProvider.mainThread())
            .subscribe({ callback.onSuccess(it) }, onError ?: logError)
    }

    // The header is made on the caller's thread, the request runs on the io scheduler.
    private fun post(path: String, body: BaseRequestData): Observable<String> =
        Observable.fromCallable {
            body.phead = AppContext.createRequestHeader()
            Request.Builder()
                .url(UrlConfig.baseUrl + path)
                .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body)))
                .build()
        }.observeOn(SchedulerProvider.io()).map { request ->
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code()} from ${request.url()}")
                }
                response.body()!!.string()
            }
        }

    companion object {
        private const val TAG = "HttpManager"
        private val JSON_TYPE = MediaType.get("application/json; charset=utf-8")
        private val logError = Consumer<Throwable> { Log.w(TAG, "request failed", it) }

        @JvmStatic
        val instance: HttpManager by lazy { HttpManager() }

        /** Sends only while the network is connected, and ignores the answer. */
        @JvmStatic
        fun postWithNetworkCheck(path: String, body: BaseRequestData) {
            if (NetworkUtils.isConnected()) {
                instance.post(path, body).subscribe({ }, logError)
            }
        }
    }
}
