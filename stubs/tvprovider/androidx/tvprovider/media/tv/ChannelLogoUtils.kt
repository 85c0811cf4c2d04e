// Replacement of androidx.tvprovider's ChannelLogoUtils (no version of androidx.tvprovider is served
// here), written from the call of ChannelTool. The logo goes to the framework's
// TvContract.buildChannelLogoUri.
package androidx.tvprovider.media.tv

import android.content.Context
import android.graphics.Bitmap
import android.media.tv.TvContract

object ChannelLogoUtils {

    /**
     * Writes the logo as PNG to the channel's logo URI; true when it was written.
     */
    fun storeChannelLogo(context: Context, channelId: Long, logo: Bitmap): Boolean =
        context.contentResolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))?.use {
            logo.compress(Bitmap.CompressFormat.PNG, 100, it)
        } ?: false
}
