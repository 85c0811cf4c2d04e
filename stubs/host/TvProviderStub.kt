// Stands in for the TV provider of an Android TV device (authority android.media.tv, the
// android.media.tv.TvContract tables), which is part of the TV system and not of the app. It keeps
// channels and preview programs in an in-memory SQLite database and channel logos as files under
// the cache folder: insert, query, delete by row and the logo file, as ChannelTool and
// ChannelDataUtil use them.
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.Robolectric
import java.io.File

class TvProviderStub : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, " +
                "type TEXT, input_id TEXT, internal_provider_id TEXT, app_link_intent_uri TEXT)"
        )
        db.execSQL(
            "CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "channel_id INTEGER, title TEXT, poster_art_uri TEXT, intent_uri TEXT, " +
                "poster_art_aspect_ratio INTEGER, internal_provider_id TEXT, type INTEGER)"
        )
        return true
    }

    /** The table a URI names: its first path segment, channel or preview_program. */
    private fun table(uri: Uri): String {
        val name = uri.pathSegments.firstOrNull()
        require(name == CHANNEL || name == PREVIEW_PROGRAM) { "Unknown URI $uri" }
        return name!!
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values))

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    /** Deletes one row; a channel takes its preview programs and logo with it, as on a device. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = table(uri)
        val id = ContentUris.parseId(uri).toString()
        if (table == CHANNEL) {
            db.delete(PREVIEW_PROGRAM, "channel_id = ?", arrayOf(id))
            logoFile(id).delete()
        }
        return db.delete(table, "_id = ?", arrayOf(id))
    }

    /** The channel logo, content://android.media.tv/channel/ID/logo, in mode "r" or "w". */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        require(table(uri) == CHANNEL && uri.lastPathSegment == "logo") { "No file at $uri" }
        return ParcelFileDescriptor.open(logoFile(uri.pathSegments[1]), ParcelFileDescriptor.parseMode(mode))
    }

    private fun logoFile(channelId: String) = File(context!!.cacheDir, "tv_channel_logo_$channelId.png")

    override fun getType(uri: Uri): String? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException("The app updates no TV provider rows")

    companion object {
        private const val CHANNEL = "channel"
        private const val PREVIEW_PROGRAM = "preview_program"

        /** Creates the stand-in and registers it under Robolectric for authority android.media.tv. */
        fun register(): TvProviderStub =
            Robolectric.setupContentProvider(TvProviderStub::class.java, "android.media.tv")
    }
}
