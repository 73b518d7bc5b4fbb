/*
 * Holds one message record and lets it be stored in an Android Parcel. writeToParcel writes the
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * calls that constructor to rebuild instances.
 */
package com.brireno.moduleuser.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MessageBean(
        var type: Int,
        var notRead: Int,
        var subject: String?,
        var id: String?,
        var appName: String?,
        var moduleName: String?,
        var extension: String?,
        var createDate: String?,
        var content: String,
        var link: String,
        var appUrl: String?,
        var ifRead: Boolean?
) : Parcelable {
    /**
     * Reads must follow the exact order of writeToParcel. content and link use !!, so a null
     * written for either of them throws a NullPointerException here.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(type)
        writeInt(notRead)
        writeString(subject)
        writeString(id)
        writeString(appName)
        writeString(moduleName)
        writeString(extension)
        writeString(createDate)
        writeString(content)
        writeString(link)
        writeString(appUrl)
        // writeValue stores a type tag with the value, so a null ifRead survives the round trip,
        // unlike writeInt.
        writeValue(ifRead)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageBean> = object : Parcelable.Creator<MessageBean> {
            override fun createFromParcel(source: Parcel): MessageBean = MessageBean(source)
            override fun newArray(size: Int): Array<MessageBean?> = arrayOfNulls(size)
        }
    }
}
