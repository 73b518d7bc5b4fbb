/*
 * Carries one reminder through a Parcel. writeToParcel and the Parcel constructor handle the seven
 * properties in the same order, so the two must stay in step whenever a property is added or
 * moved.
 */
package com.brireno.moduleuser.data.bean.signin

import android.os.Parcel
import android.os.Parcelable

/**
 * 打卡提醒 (signin/punch/setting/notice). type is "UP" or "DOWN", dateType "WORK_DAY" or "CUSTOM",
 * dateNum a JSON array of weekdays (1 = Monday). position is the row in the caller's list and is
 * not sent to the server.
 */
data class RemindData(
    val id: String,
    var noticeTime: String,
    var type: String,
    var enable: Boolean,
    var dateType: String,
    var dateNum: String?,
    var position: Int? = null
) : Parcelable {
    /**
     * A null string read back becomes "", except dateNum, which stays null; position goes through
     * readValue, so a null survives the round trip.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        1 == source.readInt(),
        source.readString() ?: "",
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(noticeTime)
        writeString(type)
        // enable travels as 1 or 0, and the reader treats only 1 as true.
        writeInt(if (enable) 1 else 0)
        writeString(dateType)
        writeString(dateNum)
        writeValue(position)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemindData> = object : Parcelable.Creator<RemindData> {
            override fun createFromParcel(source: Parcel): RemindData = RemindData(source)
            override fun newArray(size: Int): Array<RemindData?> = arrayOfNulls(size)
        }
    }
}
