/*
 * Holds a place result (name, address, coordinates, city and province) with a selection flag, and
 * implements Parcelable so it can be written to and rebuilt from a Parcel. The Parcel constructor
 * reads fields in the same order that writeToParcel writes them, and CREATOR connects that
 * constructor to the framework.
 */
package com.brireno.moduleuser.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.services.core.LatLonPoint

data class PoiData(
        var name:String,
        var address:String,
        var latlng: LatLonPoint,
        var city:String,
        var province:String,
        var isCheck:Boolean=false
):Parcelable {
        /**
         * The read order must match writeToParcel exactly. A null string or a null location makes
         * !! throw a NullPointerException.
         */
        constructor(source: Parcel) : this(
                source.readString()!!,
                source.readString()!!,
                source.readParcelable<LatLonPoint>(LatLonPoint::class.java.classLoader)!!,
                source.readString()!!,
                source.readString()!!,
                1 == source.readInt()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(name)
                writeString(address)
                writeParcelable(latlng, 0)
                writeString(city)
                writeString(province)
                // The Boolean is stored as an int. The read side treats only 1 as true.
                writeInt((if (isCheck) 1 else 0))
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<PoiData> = object : Parcelable.Creator<PoiData> {
                        override fun createFromParcel(source: Parcel): PoiData = PoiData(source)
                        override fun newArray(size: Int): Array<PoiData?> = arrayOfNulls(size)
                }
        }
}
