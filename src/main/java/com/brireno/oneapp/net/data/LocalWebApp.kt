/*
 * Carries a built-in web app's name, path and integer id across Android Parcels, writing and
 * reading them in the same fixed order.
 */
package com.brireno.oneapp.net.data

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * @Description:     内置的web应用
 */
class LocalWebApp(var name: String, var path: String, var id: Int=0):Parcelable{

    /**
     * Must read in writeToParcel's order; a null string fails at !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this Creator to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LocalWebApp> {
        override fun createFromParcel(parcel: Parcel): LocalWebApp {
            return LocalWebApp(parcel)
        }

        override fun newArray(size: Int): Array<LocalWebApp?> {
            return arrayOfNulls(size)
        }
    }
}
