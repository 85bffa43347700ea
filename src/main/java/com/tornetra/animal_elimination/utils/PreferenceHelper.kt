package com.tornetra.animal_elimination.utils

import android.content.Context
import android.content.SharedPreferences
import com.tornetra.animal_elimination.AppContext

/**
 * The app's own settings, kept in one SharedPreferences file of the application.
 */
object PreferenceHelper {
    val instance get() = this

    private const val FILE_NAME = "animal_elimination"
    /** The channel the server reported for this device; ChannelHelper reads it first. */
    private const val KEY_CHANNEL = "channel"
    /** The original channel stored when the SDKs start for it; ChannelHelper's second choice. */
    private const val KEY_ORIGINAL_CHANNEL = "originalChannel"

    // Read on each use: AppContext.instance is set in AppContext.onCreate.
    private val preferences: SharedPreferences
        get() = AppContext.instance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getLong(key: String): Long = preferences.getLong(key, 0L)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun contains(key: String): Boolean = preferences.contains(key)

    fun putChannel(channel: String) = putString(KEY_CHANNEL, channel)

    fun getSavedChannelId(): String? = getString(KEY_CHANNEL)

    fun setOriginalChannel(channel: String) = putString(KEY_ORIGINAL_CHANNEL, channel)

    fun getSavedSecondChannelId(): String? = getString(KEY_ORIGINAL_CHANNEL)
}
