/*
 * Holds an optional file name and URI, made Parcelable by writing both as strings.
 */
package com.brireno.oneapp.net.data.feedback

data class FeedbackImageData (
    val fileName: String?,
    val fileUri: String?
) : android.os.Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; swapping either breaks the round trip.
     */
    constructor(source: android.os.Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(fileUri)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<FeedbackImageData> = object : android.os.Parcelable.Creator<FeedbackImageData> {
            override fun createFromParcel(source: android.os.Parcel): FeedbackImageData = FeedbackImageData(source)
            override fun newArray(size: Int): Array<FeedbackImageData?> = arrayOfNulls(size)
        }
    }
}
