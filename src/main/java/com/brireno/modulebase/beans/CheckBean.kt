/*
 * Holds one selectable entry, flagged by isOrg as an organization or not, and makes it Parcelable
 * so it can be written to and rebuilt from a Parcel. The Parcel constructor and writeToParcel must
 * handle all fourteen fields in the same order, with each boolean stored as a 1 or 0 int. CREATOR
 * exposes that constructor for the framework to call.
 */
package com.brireno.modulebase.beans

import android.os.Parcel
import android.os.Parcelable

data class CheckBean(
    var id: String,
    var isOrg: Boolean,
    var name: String,
    var path: String,
    var avatar: String? = null,
    var exclusion: Boolean = false,
    var username: String = "",
    var email: String? = null,
    var phone: String? = null,
    var sex: String? = null,
    var nation: String? = null,
    var rank: String? = null,
    var position: String? = null,
    var isCheck: Boolean = true
) : Parcelable {
    /**
     * Reads the fields in exactly writeToParcel's order, so any reorder on one side must be
     * mirrored on the other; a boolean slot holding anything but 1 becomes false.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        1 == source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Booleans go out as ints, e.g. isOrg=true writes 1, isCheck=false writes 0 last.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeInt((if (isOrg) 1 else 0))
        writeString(name)
        writeString(path)
        writeString(avatar)
        writeInt((if (exclusion) 1 else 0))
        writeString(username)
        writeString(email)
        writeString(phone)
        writeString(sex)
        writeString(nation)
        writeString(rank)
        writeString(position)
        writeInt((if (isCheck) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckBean> = object : Parcelable.Creator<CheckBean> {
            override fun createFromParcel(source: Parcel): CheckBean = CheckBean(source)
            override fun newArray(size: Int): Array<CheckBean?> = arrayOfNulls(size)
        }
    }
}
