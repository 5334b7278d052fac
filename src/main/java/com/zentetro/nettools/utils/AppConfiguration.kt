/*
 * Keeps small app settings and cached JSON payloads in the process-wide default MMKV store, one
 * fixed key per value. Each put writes straight through with encode and each get reads back with a
 * fixed fallback, so there is no in-memory copy and no state beyond the store. MMKV must be
 * initialized before the first call here.
 */
package com.zentetro.nettools.utils

import android.content.Context
import com.tencent.mmkv.MMKV
import java.util.Locale

object AppConfiguration {

    private val thLocale: Locale

    private const val TAG = "APP_CONFIG"

    init {
        thLocale = Locale("en")
    }

    @JvmStatic
    fun putConfigJson(country: String?) {
        MMKV.defaultMMKV().encode("save_config_json", country)
    }

    @JvmStatic
    val configJson: String
        get() = MMKV.defaultMMKV().decodeString("save_config_json", "NULL")

    @JvmStatic
    fun putPeersInfoJson(context: Context?, country: String?) {
        MMKV.defaultMMKV().encode("save_last_time_peers_info_json", country)
    }

    @JvmStatic
    fun getPeersInfoJson(context: Context?): String {
        return MMKV.defaultMMKV().decodeString("save_last_time_peers_info_json", "NULL")
    }

    @JvmStatic
    fun getSubStatus(context: Context?): String {
        return MMKV.defaultMMKV().decodeString("check_sub_statue", "NULL")
    }

    @JvmStatic
    fun putSubStatus(context: Context?, isSub: String?) {
        MMKV.defaultMMKV().encode("check_sub_statue", isSub)
    }

    @JvmStatic
    fun getLanguageType(context: Context?): Int {
        // Falls back to 0 when no language type has been stored yet.
        return MMKV.defaultMMKV().decodeInt("free_vpn_language", 0)
    }

    @JvmStatic
    fun putLanguageType(context: Context?, type: Int) {
        MMKV.defaultMMKV().encode("free_vpn_language", type)
    }

    @JvmStatic
    fun getAdsInfoJson(context: Context?): String {
        return MMKV.defaultMMKV().decodeString("save_last_time_ads_info_json", "NULL")
    }

    @JvmStatic
    fun putAdsInfoJson(context: Context?, adsJson: String?) {
        MMKV.defaultMMKV().encode("save_last_time_ads_info_json", adsJson)
    }

    @JvmStatic
    fun getIsNewUser(): Boolean {
        // Defaults to true, so a fresh install reads as a new user until putIsNewUser(false) is
        // stored.
        return MMKV.defaultMMKV().decodeBool("is_new_user", true)
    }

    @JvmStatic
    fun putIsNewUser(newUser: Boolean) {
        MMKV.defaultMMKV().encode("is_new_user", newUser)
    }

}
