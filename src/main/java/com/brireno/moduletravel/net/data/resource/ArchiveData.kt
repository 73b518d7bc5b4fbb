/*
 * Carries four audit-related strings between Android components as a Parcelable, reading and
 * writing them in one fixed order.
 */
package com.brireno.moduletravel.net.data.resource

import android.os.Parcel
import android.os.Parcelable

data class ArchiveData(
        val auditorName: String?,
        val linkman: String,
        val inputorName: String,
        val auditTime: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; only auditorName may be null,
     * the others are asserted non-null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(auditorName)
        writeString(linkman)
        writeString(inputorName)
        writeString(auditTime)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up to rebuild instances
         * from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ArchiveData> = object : Parcelable.Creator<ArchiveData> {
            override fun createFromParcel(source: Parcel): ArchiveData = ArchiveData(source)
            override fun newArray(size: Int): Array<ArchiveData?> = arrayOfNulls(size)
        }
    }
}
