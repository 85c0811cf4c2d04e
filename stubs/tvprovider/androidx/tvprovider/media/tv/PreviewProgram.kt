// Replacement of androidx.tvprovider's PreviewProgram (no version of androidx.tvprovider is served
// here), written from the calls of ChannelTool. Columns are those of
// android.media.tv.TvContract.PreviewPrograms (API 26), written out since minSdk is 21.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.net.Uri

/** A preview program row of the TV provider, held as its column values. */
class PreviewProgram private constructor(private val values: ContentValues) {

    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setChannelId(channelId: Long): Builder = apply { values.put("channel_id", channelId) }

        fun setTitle(title: String): Builder = apply { values.put("title", title) }

        fun setPosterArtUri(posterArtUri: Uri): Builder =
            apply { values.put("poster_art_uri", posterArtUri.toString()) }

        fun setIntentUri(intentUri: Uri): Builder = apply { values.put("intent_uri", intentUri.toString()) }

        fun setPosterArtAspectRatio(ratio: Int): Builder =
            apply { values.put("poster_art_aspect_ratio", ratio) }

        fun setInternalProviderId(internalProviderId: String): Builder =
            apply { values.put("internal_provider_id", internalProviderId) }

        fun setType(type: Int): Builder = apply { values.put("type", type) }

        fun build(): PreviewProgram = PreviewProgram(ContentValues(values))
    }
}
