package com.welveno.ad.util

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Key-value store of the ad module, kept in the framework's SharedPreferences (MMKV's native
 * library does not load everywhere). It reaches the application through Utils, so it works before
 * SQAdManager.init has stored the app.
 */
object MMKVUtil {
    /**
     * Looked up on every access rather than held. The framework caches SharedPreferences by name.
     */
    private val prefs get() = Utils.getApp().getSharedPreferences("sq_ad", Context.MODE_PRIVATE)

    /** The stored value with the type it was saved with, else defaultValue. */
    fun get(key: String, defaultValue: Any? = ""): Any? = prefs.all[key] ?: defaultValue

    /**
     * A type other than Int, Long, Boolean or Float is stored as its toString, so get returns a
     * String for it: a Double 1.5 comes back as "1.5".
     */
    fun save(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk later, but a get right after it already sees the new value in
        // memory.
        editor.apply()
    }
}
