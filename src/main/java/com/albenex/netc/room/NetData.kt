/*
 * Room entity for the net_data table, also Parcelable so rows can be passed between Android
 * components. The composite key (type, url) plus a unique index on url means one url can exist
 * only once across all types.
 */
package com.albenex.netc.room

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "net_data",
    primaryKeys = ["type", "url"],
    indices = [Index(value = ["url"], unique = true)]
)
class NetData(
    var id : Int = 0,
    var url: String,
    var name: String?,
    var timestamp: Long,
    @get:JvmName("isEnabled") var enabled: Boolean = false,
    val type: String = "http",
    var httpType: String = "http://"
) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing either order
     * corrupts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
        parcel.writeString(name)
        parcel.writeLong(timestamp)
        // The boolean travels as byte 1 or 0; any non-zero byte reads back as true.
        parcel.writeByte((if (enabled) 1 else 0).toByte())
        parcel.writeString(type)
        parcel.writeString(httpType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory by the static field name CREATOR, so this companion
     * must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<NetData> {
        override fun createFromParcel(parcel: Parcel): NetData {
            return NetData(parcel)
        }

        override fun newArray(size: Int): Array<NetData?> {
            return arrayOfNulls(size)
        }
    }
}
