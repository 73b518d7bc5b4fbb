/*
 * Makes an organization record Parcelable by writing its eight fields in a fixed order and reading
 * them back in that same order through CREATOR. Booleans travel as ints, 1 for true and 0 for
 * false.
 */
package com.brireno.moduleuser.data.bean.alluser

import android.os.Parcel
import android.os.Parcelable

data class OrgInfoDtoData(
    var id: String,
    var name: String,
    var parentId: String,
    var sort: Int,
    var pathId: String?,
    var pathName: String?,
    var isCheck: Boolean = false,
    var showImage: Boolean = false
):Parcelable{
    /**
     * The no-argument constructor gives empty strings, sort -1, null paths and both flags false.
     */
    constructor():this("","","", -1,null,null)
    /**
     * Reads must follow writeToParcel's order exactly; the three !! throw if id, name or parentId
     * comes back null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(parentId)
        dest.writeInt(sort)
        dest.writeString(pathId)
        dest.writeString(pathName)
        // On reading, any int other than 1 becomes false.
        dest.writeInt((if (isCheck) 1 else 0))
        dest.writeInt((if (showImage) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrgInfoDtoData> = object : Parcelable.Creator<OrgInfoDtoData> {
            override fun createFromParcel(source: Parcel): OrgInfoDtoData {
                return OrgInfoDtoData(source)
            }

            override fun newArray(size: Int): Array<OrgInfoDtoData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
