/*
 * Parcelable lets the form's items be put into Intents and Bundles. The Parcel constructor and
 * writeToParcel are written by hand and must stay aligned field by field. Booleans travel as ints,
 * with 1 for true and anything else read as false. ifInbound reads isShelve and holds no state of
 * its own.
 */
package com.brireno.modulebusiness.archives.net.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One archive on the borrowing form. The first eleven fields describe the archive, the brrow*
 * fields hold what the user fills in on the form. id is the borrowing being renewed (isRenew) and
 * is null for a new borrowing; borrowNum is how many copies can be borrowed.
 */
data class BorrowingData(
    val id: String?,
    val sectId: String?,
    val sectName: String?,
    val archTableName: String?,
    val archTypeId: String?,
    val archTypeName: String?,
    val archiveId: String?,
    val name: String?,
    val number: String?,
    val borrowNum: Int,
    val carrier: String?,
    var brrowPurpose: String? = null,
    //电子借阅
    var brrowe: String? = null,
    //实物借阅方式,逗号分隔
    var brrows: String? = null,
    var brrowDay: Int = 0,
    var brrowNum: Int = 0,
    var brrowReason: String? = null,
    val startUseTime: String? = null,
    val returnTime: String? = null,
    //是否上架
    val isShelve: Boolean = false,
    val isRenew: Boolean = false
) : Parcelable {

    /**
     * The archive's ifInbound, as a flag: true when it is on the shelf.
     */
    val ifInbound: Boolean
        get() = isShelve

    /**
     * Reads in declaration order: nine strings, borrowNum, carrier, three strings, brrowDay,
     * brrowNum, three strings, then the two flags.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt() == 1,
        source.readInt() == 1
    )

    /**
     * This write order must match the Parcel constructor's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(sectId)
        writeString(sectName)
        writeString(archTableName)
        writeString(archTypeId)
        writeString(archTypeName)
        writeString(archiveId)
        writeString(name)
        writeString(number)
        writeInt(borrowNum)
        writeString(carrier)
        writeString(brrowPurpose)
        writeString(brrowe)
        writeString(brrows)
        writeInt(brrowDay)
        writeInt(brrowNum)
        writeString(brrowReason)
        writeString(startUseTime)
        writeString(returnTime)
        // A field added to the class needs a write here and a read at the same position in the
        // Parcel constructor; otherwise every later field is read from the wrong slot.
        writeInt(if (isShelve) 1 else 0)
        writeInt(if (isRenew) 1 else 0)
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BorrowingData> = object : Parcelable.Creator<BorrowingData> {
            override fun createFromParcel(source: Parcel): BorrowingData = BorrowingData(source)
            override fun newArray(size: Int): Array<BorrowingData?> = arrayOfNulls(size)
        }
    }
}
