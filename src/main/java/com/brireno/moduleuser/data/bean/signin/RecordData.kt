/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance crosses a Parcel unchanged. CREATOR lets Android rebuild an instance or
 * size an array of them.
 */
package com.brireno.moduleuser.data.bean.signin

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 签到记录 of a day (SignInfoData.records, SignData.recordData). No field of it is read yet.
 */
@Keep
class RecordData() : Parcelable {
    constructor(source: Parcel) : this()

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordData> = object : Parcelable.Creator<RecordData> {
            override fun createFromParcel(source: Parcel): RecordData = RecordData(source)
            override fun newArray(size: Int): Array<RecordData?> = arrayOfNulls(size)
        }
    }
}
