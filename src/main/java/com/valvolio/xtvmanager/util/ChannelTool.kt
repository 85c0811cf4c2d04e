/*
 * Writes rows to the TV provider. addChannel inserts a preview channel whose app link opens
 * MainActivity, stores its logo and asks for it to be browsable. addProgram inserts one clip
 * program for an app into a given channel and returns its row id. deleteProgram removes a program
 * by that id. Program intent URIs are built on a custom scheme and host, with the package name
 * appended.
 */
package com.valvolio.xtvmanager.util

import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat

import com.valvolio.xtvmanager.MainActivity
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.model.ApkPackageInfo

object ChannelTool {

    private const val SCHEME = "xtvchannels"
    private const val APPS_LAUNCH_HOST = "com.google.android.xtvchannels"
    private val BASE_URI: Uri = Uri.parse("$SCHEME://$APPS_LAUNCH_HOST")

    /**
     * Starts at -1, the same "none" value that ChannelDataUtil uses.
     */
    var channelId: Long = -1L

    /**
     * Returns the new channel's row id. When the insert gives null or an empty URI it returns 0,
     * not -1.
     */
    fun addChannel(context: Context): Long {
        val callIntent = mainChannelIntent(context)
        val channel: Channel = Channel.Builder()
            .setDisplayName("XTV Channel")
            .setType(TvContractCompat.Channels.TYPE_PREVIEW)
            .setInputId(createInputId(context))
            .setInternalProviderId("0")
            .setAppLinkIntent(callIntent)
            .build()
        val uri: Uri? = context.contentResolver.insert(
            TvContractCompat.Channels.CONTENT_URI,
            channel.toContentValues()
        )
        if (uri != null && uri != Uri.EMPTY) {
            val channelId: Long = ContentUris.parseId(uri)
            // The logo and the browsable request come only after a successful insert, because both
            // need the parsed channel id.
            val logo = BitmapFactory.decodeResource(context.resources, R.mipmap.icon_xtv_simple)
            ChannelLogoUtils.storeChannelLogo(context, channelId, logo)
            TvContractCompat.requestChannelBrowsable(context, channelId)
            return channelId
        } else {
            return 0
        }
    }

    fun addProgram(context: Context, info: ApkPackageInfo, channelId: Long): Long {
        // Banners are wide and plain icons are square.
        val posterArtAspectRatio = if (info.bannerFlag) TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9
        else TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_1_1
        val preview: PreviewProgram = PreviewProgram.Builder().setChannelId(channelId).setTitle(info.appName)
            .setPosterArtUri(info.appIconUri).setIntentUri(Uri.withAppendedPath(BASE_URI, info.pkgName))
            .setPosterArtAspectRatio(posterArtAspectRatio)
            .setInternalProviderId(BASE_URI.toString() + " " + info.pkgName)
            .setType(TvContractCompat.PreviewProgramColumns.TYPE_CLIP)
            .build()
        // Returns the row id parsed from the URI of the inserted program, or -1 when none is
        // inserted.
        return context.contentResolver.insert(
            TvContractCompat.PreviewPrograms.CONTENT_URI,
            preview.toContentValues()
        )?.let { ContentUris.parseId(it) } ?: -1L
    }

    /**
     * Deletes the preview program row with that id. Nothing checks whether the row exists.
     */
    fun deleteProgram(context: Context, programId: Long) {
        context.contentResolver.delete(
            TvContractCompat.buildPreviewProgramUri(programId),
            null,
            null
        )
    }


    /**
     * The input id is derived from MainActivity's component name.
     */
    private fun createInputId(context: Context): String? {
        return TvContractCompat.buildInputId(
            ComponentName(
                context,
                MainActivity::class.java.name
            )
        )
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set so the intent can be started from a context that is not an
     * Activity.
     */
    private fun mainChannelIntent(context: Context): Intent {
        val callIntent = Intent(context, MainActivity::class.java)
        callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return callIntent
    }

}
