/*
 * Keeps the TV channel id and per-package preview program ids as longs in one private
 * SharedPreferences file, with -1 meaning none. getChannelId also queries the TV provider's
 * channel table. When a channel row exists but no id is stored, it deletes that row and reports
 * -1, so the caller starts without a channel.
 */
package com.valvolio.xtvmanager.util

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor

import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.TvContractCompat

object ChannelDataUtil {

    private const val SP_KEY = "com.pelraren.atvchannel.data"
    private const val KEY_CHANNEL_EXISTS = "KEY_CHANNEL_EXISTS"

    fun setChannelId(context: Context, channelId: Long) {
        getSp(context)?.edit()?.putLong(KEY_CHANNEL_EXISTS, channelId)?.apply()
    }

    /**
     * Only the first channel row is checked. If that row exists while the prefs hold no id, the
     * row is deleted and -1 is returned. Otherwise the stored id is returned unchanged, even when
     * the table has no rows.
     */
    fun getChannelId(context: Context): Long {
        val channelId = getSp(context)?.getLong(KEY_CHANNEL_EXISTS, -1L) ?: -1L
        // 校验是否有频道存在！！！
        val channelsCursor: Cursor? = context.contentResolver.query(
            TvContractCompat.Channels.CONTENT_URI,
            arrayOf(TvContractCompat.Channels._ID, TvContractCompat.Channels.COLUMN_DISPLAY_NAME),
            null, null, null
        )
        var checkId = -1L
        channelsCursor?.use {
            if (it.moveToFirst()) {
                val channel = Channel.fromCursor(it)
                checkId = channel.id
            }
        }
        if (checkId != -1L && channelId == -1L) {
            context.contentResolver.delete(TvContractCompat.buildChannelUri(checkId), null, null)
            return -1L
        }
        return channelId
    }


    /**
     * The package name itself is the key, in the same file as the channel key.
     */
    fun setProgramId(context: Context, packageName: String, programId: Long) {
        getSp(context)?.edit()?.putLong(packageName, programId)?.apply()
    }

    /**
     * Returns -1 when nothing was stored for the package.
     */
    fun getProgramId(context: Context, packageName: String): Long {
        return getSp(context)?.getLong(packageName, -1) ?: -1
    }


    private fun getSp(context: Context): SharedPreferences? =
        context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)
}
