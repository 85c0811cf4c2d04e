// Replacement of androidx.tvprovider's Channel (no version of androidx.tvprovider is served here),
// written from the calls of ChannelTool and ChannelDataUtil. Columns are those of
// android.media.tv.TvContract.Channels.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.media.tv.TvContract
import android.provider.BaseColumns

/** A channel row of the TV provider, held as its column values. */
class Channel private constructor(private val values: ContentValues) {

    /** The row id, or -1 when the values carry none. */
    val id: Long
        get() = values.getAsLong(BaseColumns._ID) ?: -1L

    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setDisplayName(displayName: String): Builder =
            apply { values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName) }

        fun setType(type: String): Builder = apply { values.put(TvContract.Channels.COLUMN_TYPE, type) }

        fun setInputId(inputId: String?): Builder =
            apply { values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId) }

        fun setInternalProviderId(internalProviderId: String): Builder =
            apply { values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId) }

        /** Stored as the intent's URI (Intent.URI_INTENT_SCHEME). */
        fun setAppLinkIntent(intent: Intent): Builder = apply {
            values.put(
                TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                intent.toUri(Intent.URI_INTENT_SCHEME)
            )
        }

        fun build(): Channel = Channel(ContentValues(values))
    }

    companion object {
        /** Reads the columns the cursor's current row has. */
        fun fromCursor(cursor: Cursor): Channel {
            val values = ContentValues()
            DatabaseUtils.cursorRowToContentValues(cursor, values)
            return Channel(values)
        }
    }
}
