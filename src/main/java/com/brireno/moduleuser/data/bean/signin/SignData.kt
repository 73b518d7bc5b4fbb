/*
 * Parcelable sign record with a time, a title, an optional RecordData, a status that defaults to
 * NORMAL and a light flag that defaults to true. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.brireno.moduleuser.data.bean.signin

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SignData(val time: String,
                    val title: String,
                    var recordData: RecordData? = null,
                    var status: String = "NORMAL",
                    var light:Boolean = true): Parcelable{
    /**
     * Reads the fields in the order writeToParcel writes them. The !! calls throw if a string
     * comes back null.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readString()!!,source.readParcelable(RecordData::class.java.classLoader),  source.readString()!!, 1 == source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int)  = with(dest){
        writeString(time)
        writeString(title)
        writeParcelable(recordData,0)
        writeString(status)
        // Written as 1 or 0 because the constructor decodes it with 1 == readInt().
        writeInt((if (light) 1 else 0))
    }

    override fun describeContents()= 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SignData> = object : Parcelable.Creator<SignData> {
            override fun createFromParcel(source: Parcel): SignData = SignData(source)
            override fun newArray(size: Int): Array<SignData?> = arrayOfNulls(size)
        }
    }
}
