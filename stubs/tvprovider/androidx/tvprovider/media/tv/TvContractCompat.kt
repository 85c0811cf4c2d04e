// Replacement of androidx.tvprovider's TvContractCompat (no version of androidx.tvprovider is served
// here), written from the calls of ChannelTool and ChannelDataUtil. It hands on to the framework's
// android.media.tv.TvContract; what the framework has only from API 26 is written from its
// documented values.
package androidx.tvprovider.media.tv

import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import android.os.Build
import android.provider.BaseColumns

object TvContractCompat {

    object Channels {
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
        const val _ID = BaseColumns._ID
        const val COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME
        /** TvContract.Channels.TYPE_PREVIEW (API 26). */
        const val TYPE_PREVIEW = "TYPE_PREVIEW"
    }

    object PreviewPrograms {
        /** content://android.media.tv/preview_program (TvContract.PreviewPrograms, API 26). */
        val CONTENT_URI: Uri = Uri.parse("content://${TvContract.AUTHORITY}/preview_program")
    }

    object PreviewProgramColumns {
        /** TvContract.PreviewProgramColumns.TYPE_CLIP (API 26). */
        const val TYPE_CLIP = 4
        /** TvContract.PreviewPrograms.ASPECT_RATIO_16_9 and ASPECT_RATIO_1_1 (API 26). */
        const val ASPECT_RATIO_16_9 = 0
        const val ASPECT_RATIO_1_1 = 3
    }

    fun buildChannelUri(channelId: Long): Uri = TvContract.buildChannelUri(channelId)

    fun buildPreviewProgramUri(previewProgramId: Long): Uri =
        ContentUris.withAppendedId(PreviewPrograms.CONTENT_URI, previewProgramId)

    fun buildInputId(name: ComponentName): String = TvContract.buildInputId(name)

    /** Asks the TV system to show the channel; before API 26 there is nothing to ask. */
    fun requestChannelBrowsable(context: Context, channelId: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TvContract.requestChannelBrowsable(context, channelId)
        }
    }
}
