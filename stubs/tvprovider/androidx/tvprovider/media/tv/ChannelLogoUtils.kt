// Replacement of androidx.tvprovider's ChannelLogoUtils (no version of androidx.tvprovider is served
// here), written from the call of ChannelTool. The logo goes to the framework's
// TvContract.buildChannelLogoUri.
package androidx.tvprovider.media.tv

import android.content.Context
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.media.tv.TvContract
import java.io.IOException

object ChannelLogoUtils {

    /**
     * Writes the logo as PNG to the channel's logo URI. Returns false when it can't be stored; like
     * the library, a missing logo or stream counts as that.
     */
    fun storeChannelLogo(context: Context, channelId: Long, logo: Bitmap?): Boolean {
        val uri = TvContract.buildChannelLogoUri(channelId)
        return try {
            context.contentResolver.openOutputStream(uri)!!.use { out ->
                logo!!.compress(Bitmap.CompressFormat.PNG, 100, out).also { out.flush() }
            }
        } catch (e: IOException) {
            false
        } catch (e: SQLiteException) {
            false
        } catch (e: NullPointerException) {
            false
        }
    }
}
