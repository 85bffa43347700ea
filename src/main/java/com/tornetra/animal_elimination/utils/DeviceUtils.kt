/*
 * Gathers device and app identifiers and properties, and hides the system bars for immersive mode.
 * Values that need a system lookup, the Android ID and the IMEI, are cached in PreferenceHelper
 * under fixed keys and read from there first. Lookups that can fail catch their own exceptions and
 * fall back to an empty string, zero or a fixed seed instead of throwing. Context-dependent calls
 * go through AppContext.instance, so it must be usable before any of them run.
 */
package com.tornetra.animal_elimination.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.RomUtils
import com.tornetra.animal_elimination.AppContext
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    val instance get() = this
    /**
     * The preference key under which the Android ID is stored.
     */
    private var androidIdKey: String = "androidId"

    fun getAndroidIdKey(): String {
        return androidIdKey
    }

    fun getAndroidId(): String {
        // Cache first: the system Android ID is read and stored only when the preference is empty,
        // so later calls return the stored value.
        var androidId: String? = PreferenceHelper.getString(androidIdKey)
        try {
            if (TextUtils.isEmpty(androidId)) {
                val id = Settings.Secure.getString(
                    AppContext.instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID
                )
                androidId = id
                PreferenceHelper.putString(androidIdKey, id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If the system lookup throws or returns null, the caller gets an empty string.
        return androidId ?: ""
    }

    fun getAppVersionName(): String {
        try {
            val packageInfo = AppContext.instance.getPackageManager().getPackageInfo(
                AppContext.instance.getPackageName(), 0
            )
            // Prefixes the version name, so versionName "1.2.0" becomes "v1.2.0"; an unknown
            // package gives an empty string.
            return String.format("v%s", packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    fun getAppVersionCode(): Int {
        try {
            val packageInfo = AppContext.instance.getPackageManager().getPackageInfo(
                AppContext.instance.getPackageName(), 0
            )
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    fun getLanguage(): String {
        val l = Locale.getDefault()
        val language = l.getLanguage()
        return language
    }

    /**
     * Example: an OPPO device on API 27 takes the first branch and returns true, while a Huawei
     * device on API 23 returns false.
     */
    private fun shouldReadImei(): Boolean {
        // Vivo/OPPO below Android 9, and non-Huawei devices up to Android 6, read the IMEI through the API
        return if ((RomUtils.isVivo() || RomUtils.isOppo()) && android.os.Build.VERSION.SDK_INT < 28) {
            true
        } else {
            !RomUtils.isHuawei() && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
        }
    }

    fun getImei2(): String {
        val service = AppContext.instance.getSystemService(Context.TELEPHONY_SERVICE)
        var imei = ""
        // All four gates must pass or an empty string is returned; the is-check also smart-casts
        // service to TelephonyManager for the calls below.
        if (shouldReadImei()
            && service != null
            && service is TelephonyManager
            && ActivityCompat.checkSelfPermission(
                AppContext.instance, Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            //从缓存读一次
            imei = PreferenceHelper.getString("imei") ?: ""
            if (TextUtils.isEmpty(imei)) {
                try {
                    // The API is chosen by level: getImei(0) from 26, getDeviceId(0) from 23,
                    // reflection below that. Given the gate above, the 26+ branch is reached only
                    // on Vivo or OPPO at API 26 or 27. If the call throws, nothing is cached and
                    // imei stays empty, so the next call tries again.
                    imei = if (android.os.Build.VERSION.SDK_INT >= 26) {
                        service.getImei(0)
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        service.getDeviceId(0)
                    } else {
                        getImeiBySlot(0)
                    }
                    //从api拿到再缓存一次
                    PreferenceHelper.putString("imei", imei)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return imei
    }

    private fun getImeiBySlot(slotId: Int): String {
        var imei: String
        try {
            val service = AppContext.instance.getSystemService(Context.TELEPHONY_SERVICE)
            val tm = service as TelephonyManager
            // Looks up getImei(int) by reflection; any failure or a non-String result gives an
            // empty string.
            val getImeiMethod = tm.javaClass.getMethod("getImei", Int::class.javaPrimitiveType!!)
            val imeiObject = getImeiMethod.invoke(tm, slotId)
            imei = if (imeiObject != null && imeiObject is String) imeiObject else ""
        } catch (e: java.lang.Exception) {
            imei = ""
        }

        return imei
    }

    fun getScreenResolution(): String {
        val context = AppContext.instance
        val resources = context.getResources()
        val width = resources?.displayMetrics?.widthPixels
        val height = resources?.displayMetrics?.heightPixels
        // A missing or non-positive dimension becomes 0, so a 1080 by 2340 screen yields
        // "1080*2340" and missing metrics yield "0*0".
        val width2 = if ((width ?: 0) > 0) width else 0
        val height2 = if ((height ?: 0) > 0) height else 0
        return String.format("%d*%d", width2, height2)
    }

    fun getOsVersion(): String {
        return android.os.Build.VERSION.RELEASE;
    }

    fun getModel(): String {
        return android.os.Build.MODEL;
    }

    fun getBrand(): String {
        return android.os.Build.BRAND;
    }


    fun getUserAgent(): String {
        // Reads the http.agent system property and returns an empty string when it is unset.
        return System.getProperty("http.agent") ?: ""
    }

    fun getDeviceId2(): String {
        // Each term is a field length modulo 10, so it is a single digit and the string is "35"
        // followed by 13 digits; for example, a BOARD of length 12 contributes 2.
        val devIdShort = "35" +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 +
                Build.HOST.length % 10 +
                Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +
                Build.TYPE.length % 10 +
                Build.USER.length % 10 //13 位
        var serial: String? = null

        try {
            // From API 26, getSerial is called only when READ_PHONE_STATE is granted; otherwise
            // the SERIAL field is read.
            if (android.os.Build.VERSION.SDK_INT >= 26
                && ActivityCompat.checkSelfPermission(
                    AppContext.instance, Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                serial = Build.getSerial()
            } else {
                serial = android.os.Build.SERIAL
            }

            // 使用硬件信息拼凑出来的15位号码
            return UUID(
                devIdShort.hashCode().toLong(), serial!!.hashCode().toLong()
            ).toString().replace("-", "")
        } catch (exception: Exception) {
            // If reading the serial throws, the fixed seed "serial" is used, so the id then
            // depends only on the hardware digits.
            serial = "serial"
        }

        return UUID(
            devIdShort.hashCode().toLong(), serial!!.hashCode().toLong()
        ).toString().replace("-", "")
    }

    fun hideNavigationBar(activity: Activity?) {
        if (activity == null) {
            return
        }
        // Hides both navigation and status bars; with IMMERSIVE_STICKY a swipe shows them briefly
        // and they hide again without further calls. A null activity is ignored.
        activity.window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    }

}
