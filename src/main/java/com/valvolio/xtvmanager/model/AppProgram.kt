/*
 * Holds one program's image links, category, ids, description, title and view count as an
 * immutable value that Android can pass through a Parcel; writeToParcel and the Parcel constructor
 * must keep the same field order and types.
 */
package com.valvolio.xtvmanager.model

import android.os.Parcel
import android.os.Parcelable

data class AppProgram(
        val mBgImageUrl: String? = null,
        val mCardImageUrl: String? = null,
        val mCategory: String? = null,
        val mClipId: String? = null,
        val mContentId: String? = null,
        val mDescription: String? = null,
        val mProgramId: Long? = null,
        val mTitle: String? = null,
        val mViewCount: Int? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(mBgImageUrl)
            writeString(mCardImageUrl)
            writeString(mCategory)
            writeString(mClipId)
            writeString(mContentId)
            writeString(mDescription)
            // writeLong cannot take null, so a missing id is written as -1 and reads back as -1,
            // not null.
            writeLong(mProgramId ?: -1)
            writeString(mTitle)
            // A missing view count becomes -1 in the same way.
            writeInt(mViewCount ?: -1)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppProgram> = object : Parcelable.Creator<AppProgram> {
            override fun createFromParcel(source: Parcel): AppProgram = AppProgram(source)
            override fun newArray(size: Int): Array<AppProgram?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in writeToParcel's order; changing either side shifts every later value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readString(),
            source.readInt()
    )
}
