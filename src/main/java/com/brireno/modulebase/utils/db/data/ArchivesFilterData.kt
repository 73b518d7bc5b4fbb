/*
 * A Room row and a Parcelable at once, so one filter object serves both the database and Parcel
 * transfer. The Parcel constructor and writeToParcel must move the same fields in the same order.
 */
package com.brireno.modulebase.utils.db.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The last archive filter the user saved, and the filter handed to the search result screen. Only
 * one row is kept, under the fixed id 0.
 */
@Entity
data class ArchivesFilterData(
    //全宗名称
    val typeName: String,
    //全宗编码
    @ColumnInfo(name = "typeCode")
    val code: String,
    //题名
    val name: String,
    //档号
    val number: String,
    val startTime: String,
    val endTime: String,
    //载体形式
    val carrierName: String,
    @ColumnInfo(name = "carrierCode")
    val carrierType: String,
    //保管期限
    val time: String,
    @PrimaryKey
    val id: Int = 0
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt()
    )

    /**
     * The write order must stay in step with the Parcel constructor's reads; swapping two fields
     * would silently exchange their values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(typeName)
        writeString(code)
        writeString(name)
        writeString(number)
        writeString(startTime)
        writeString(endTime)
        writeString(carrierName)
        writeString(carrierType)
        writeString(time)
        // id goes last, as an int, matching the final readInt.
        writeInt(id)
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArchivesFilterData> = object : Parcelable.Creator<ArchivesFilterData> {
            // A null string in the parcel makes the constructor's !! throw.
            override fun createFromParcel(source: Parcel): ArchivesFilterData = ArchivesFilterData(source)
            // A sized array that Parcel fills with rebuilt filters.
            override fun newArray(size: Int): Array<ArchivesFilterData?> = arrayOfNulls(size)
        }
    }
}
