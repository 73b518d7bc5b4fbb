/*
 * Parcelable pair of a user code and a user name, written and read in the same order: code, then
 * name.
 */
package com.brireno.oneapp.net.data.feedback

import android.os.Parcel
import android.os.Parcelable

data class FeedbackUserData(
        val userCode: String,
        val userName: String
) : Parcelable {
    /**
     * Both strings are asserted non-null, so a parcel with null in either slot throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userCode)
        parcel.writeString(userName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackUserData> {
        override fun createFromParcel(parcel: Parcel): FeedbackUserData {
            return FeedbackUserData(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackUserData?> {
            return arrayOfNulls(size)
        }
    }
}
