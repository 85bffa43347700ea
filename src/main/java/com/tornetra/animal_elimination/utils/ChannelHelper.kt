/*
 * Resolves the app's channel id: init stores the value read by ChannelReaderUtil in an in-memory
 * cache, and getChannelId prefers ids saved through PreferenceHelper over that cache. The resolved
 * id then feeds the test-channel check and the numeric range check.
 */
package com.tornetra.animal_elimination.utils

import android.content.Context
import android.text.TextUtils
import com.leon.channel.helper.ChannelReaderUtil

object ChannelHelper {
    val instance get() = this
    private val testChannelId = "3470002"
    private val fallbackChannelId = "3470000"
    private val defaultChannelId = "3470000"
    private const val minChannelId = 3470001
    private const val maxChannelId = 3470005

    /**
     * Starts at defaultChannelId and is replaced only by a non-empty value passed to cacheChannel,
     * so it is never empty.
     */
    private var channelCache: String = defaultChannelId
    private var permissionNeedKey: String = "key_permission_need"

    fun init(context: Context) {
        cacheChannel(ChannelReaderUtil.getChannel(context))
    }

    /**
     * 在这里封装一层，只做主渠道，副渠道的判断
     * 副渠道比如针对某个渠道特别设置
     */
    fun getChannelId(): String {
        // Order of precedence is the saved channel id, then the saved second channel id, then the
        // cache; a preference read that throws is logged and the cache is returned.
        val cachedChannel = this.channelCache
        try {
            val channelId = PreferenceHelper.getSavedChannelId()
            if (!TextUtils.isEmpty(channelId)) {
                return channelId!!
            }
            val secondChannelId = PreferenceHelper.getSavedSecondChannelId()
            if (!TextUtils.isEmpty(secondChannelId)) {
                return secondChannelId!!
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cachedChannel
    }

    fun getCachedChannelId(): String {
        return channelCache
    }

    private fun cacheChannel(channelId: String?) {
        if (!TextUtils.isEmpty(channelId)) {
            channelCache = channelId!!
        }
    }

    fun isTestMode(): Boolean {
        // Because isLegacyChannel returns false, the && short-circuits and this returns false
        // without reading the isTestMode preference.
        return isLegacyChannel() && !PreferenceHelper.getBoolean("isTestMode")
    }

    fun isValidChannelId(channelIdStr: String): Boolean {
        try {
            val channelId = channelIdStr.toInt()
            // The range is inclusive of both ends, so "3470000", the default and fallback id, is
            // rejected; text that is not an integer throws and yields false.
            return channelId in minChannelId..maxChannelId
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun hasValidChannel(): Boolean {
        return isValidChannelId(getChannelId())
    }

    fun getPermissionNeedKey(): String {
        return permissionNeedKey
    }

    fun isTestChannel(): Boolean {
        return getChannelId() == testChannelId
    }

    fun isLegacyChannel(): Boolean {
        return false
    }

}
