/*
 * Carries one feedback record, with the users who replied and its attached images, as a Parcelable
 * so it can travel in a Bundle or Intent. writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. The two nested lists are rebuilt
 * through the CREATOR objects of their element classes.
 */
package com.brireno.oneapp.net.data.feedback

import android.os.Parcel
import android.os.Parcelable

data class FeedbackListDataV2(
        val id: String?,
        val closeStatus: String?,
        val content: String?,
        val sysId: String?,
        val sysName: String?,
        val createDate: String,
        val state: Int,
        val newNum: Int,
        val delFlag: Int,
        var redHot: String?,
        val replyUserList: List<FeedbackUserData>?,
        val fileList: ArrayList<FeedbackImageData>?) : Parcelable {
    /**
     * Reads must match writeToParcel's order exactly. createDate is asserted non-null with !!, so
     * a parcel holding null in that slot throws a NullPointerException.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.createTypedArrayList(FeedbackUserData.CREATOR),
            source.createTypedArrayList(FeedbackImageData.CREATOR)
    )

    override fun describeContents() = 0

    /**
     * with(dest) sends each write call to dest. A null list is written as a marker that
     * createTypedArrayList turns back into null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(closeStatus)
        writeString(content)
        writeString(sysId)
        writeString(sysName)
        writeString(createDate)
        writeInt(state)
        writeInt(newNum)
        writeInt(delFlag)
        writeString(redHot)
        writeTypedList(replyUserList)
        writeTypedList(fileList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackListDataV2> = object : Parcelable.Creator<FeedbackListDataV2> {
            override fun createFromParcel(source: Parcel): FeedbackListDataV2 = FeedbackListDataV2(source)
            override fun newArray(size: Int): Array<FeedbackListDataV2?> = arrayOfNulls(size)
        }
    }
}
