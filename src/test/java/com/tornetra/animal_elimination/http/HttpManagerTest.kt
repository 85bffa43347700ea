/*
 * Sends real requests through HttpManager to a StubBackend on loopback and checks the parsed
 * HttpResult bodies. setUp points UrlConfig at the stub through a system property and fixes the
 * device id before any request. tearDown stops the stub and clears the property, so no test shares
 * a server with another. post turns the callback API into a blocking call by polling a shared
 * result while idling the main looper, where the success callback has to run.
 */
package com.tornetra.animal_elimination.http

import android.os.Looper
import android.provider.Settings
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.http.bean.AuthResponse
import com.tornetra.animal_elimination.http.bean.BindWechatRequest
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.http.bean.CommonFilterRequest
import com.tornetra.animal_elimination.http.bean.CommonFilterResponse
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SetDeviceInfoResponse
import com.tornetra.animal_elimination.http.bean.UploadEcpmRequest
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.utils.PreferenceHelper
import com.tornetra.backend.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.Consumer
import unnamed.HttpCallback
import java.io.IOException

/** The app (its real Application and request header) talking to the stub backend on loopback. */
@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    /**
     * A fresh stub for each test, since JUnit builds one test instance per test method.
     */
    private val stub = StubBackend()

    @Before
    fun setUp() {
        // The value start returns is set as the base URL property for UrlConfig.
        System.setProperty(UrlConfig.BASE_URL_PROPERTY, stub.start())
        // The stub keeps channels per device, so a fixed id makes its answers repeatable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun tearDown() {
        stub.stop()
        System.clearProperty(UrlConfig.BASE_URL_PROPERTY)
    }

    // Answer (on the main thread) or error, whichever reaches the callbacks first.
    private inline fun <reified X> post(path: String, body: BaseRequestData): Any {
        var result: Any? = null
        HttpManager.instance.postObject(path, body, object : HttpCallback<HttpResult<X>>() {
            override fun onSuccess(response: HttpResult<X>) {
                // A success delivered off the main thread is stored as an AssertionError, which
                // answer then throws.
                result = if (Looper.getMainLooper().isCurrentThread) response else AssertionError("off main thread")
            }
        }, Consumer { t: Throwable -> result = t })
        // Polls for up to 10 s, idling the main looper each round so callbacks posted there can
        // run.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result ?: throw AssertionError("no answer")
    }

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified X> answer(path: String, body: BaseRequestData = BaseRequestData()): HttpResult<X> =
        post<X>(path, body).let { if (it is Throwable) throw it else it as HttpResult<X> }

    @Test
    fun deviceKeepsFirstChannel_andFilterAuditsByChannel() {
        // The first setDeviceInfo records 3470003 as the original channel; after the local channel
        // changes to 3470001, the server still answers 3470003.
        PreferenceHelper.instance.putChannel("3470003")
        assertEquals("3470003", answer<SetDeviceInfoResponse>(DEVICE).data.originalChannel)
        PreferenceHelper.instance.putChannel("3470001")
        assertEquals("3470003", answer<SetDeviceInfoResponse>(DEVICE).getData().getOriginalChannel())

        // The filter reports audit mode only once the local channel, 3470001, is on the stub's
        // audit list.
        assertFalse(answer<CommonFilterResponse>(FILTER, CommonFilterRequest(3)).data.isExamine)
        stub.auditChannels.add("3470001")
        assertTrue(answer<CommonFilterResponse>(FILTER, CommonFilterRequest(3)).data.isExamine)
    }

    @Test
    fun updateOnlyWhenServerHoldsNewerVersion() {
        stub.latestVersionCode = 0 // the app is versionCode 1
        val older = answer<CheckUpdateResponse>(UPDATE).data
        assertFalse(older.isUpdateFlag)

        // Version code 2 is above the app's 1, so the answer carries the flag, the version name, a
        // download URL under the stub's base URL and the size text.
        stub.latestVersionCode = 2
        stub.latestVersionName = "1.0.3"
        val newer = answer<CheckUpdateResponse>(UPDATE).data
        assertTrue(newer.isUpdateFlag)
        assertEquals("1.0.3", newer.config.versionName)
        assertTrue(newer.config.downUrl.startsWith(stub.baseUrl + "/"))
        assertEquals("256.0KB", newer.config.size)
    }

    @Test
    fun bindRefusalArrivesAsNonZeroCode() {
        // An empty third field gets a non-zero code with a message; the same call with oid-9 gets
        // code 0, and the stub records u1 bound to oid-9.
        val refused = answer<AuthResponse>(BIND, BindWechatRequest("u1", "nick", "", "1", ""))
        assertTrue(refused.code != 0 && refused.message.isNotEmpty())
        assertEquals(0, answer<AuthResponse>(BIND, BindWechatRequest("u1", "nick", "oid-9", "1", "")).code)
        assertEquals("oid-9", stub.wechatBindings["u1"])
    }

    @Test
    fun ecpmSentWhileConnected() {
        // postWithNetworkCheck takes no callback, so the test polls the stub's recorded ECPM
        // values for up to 10 s.
        HttpManager.postWithNetworkCheck("/callshow-account/api/user/openScreenECPM", UploadEcpmRequest(120))
        val deadline = System.currentTimeMillis() + 10_000
        while (stub.ecpms.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertEquals(listOf(120), stub.ecpms)
    }

    @Test
    fun serverDownReachesErrorConsumer() {
        // With the stub stopped the connection fails, and the error consumer receives an
        // IOException.
        stub.stop()
        assertTrue(post<SetDeviceInfoResponse>(DEVICE, BaseRequestData()) is IOException)
    }

    private companion object {
        const val DEVICE = "/callshow-account/api/user/setDeviceInfo"
        const val FILTER = "/callshow-account/api/common_filter"
        const val UPDATE = "/callshow-account/api/sys/app/update"
        const val BIND = "/fast-account/api/cashOut/bindWeChat"
    }
}
