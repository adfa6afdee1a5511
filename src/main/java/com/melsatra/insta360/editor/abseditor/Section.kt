/*
 * A start/end time span that can be passed through an Android Parcel as two longs.
 */
package com.melsatra.insta360.editor.abseditor

import android.os.Parcel
import android.os.Parcelable

/**
 *片段信息（起止时间）
 */
data class Section(var start: Long, var end: Long) : Parcelable{
    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section = Section(parcel)
        override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
        val EMPTY = Section(0, 0)
    }


    /**
     * For Section(10, 25) this gives 15, and it is negative if end is below start.
     */
    fun duration() = end - start
    /**
     * Both bounds are inclusive: for Section(10, 20), inRange(10) and inRange(20) are true and
     * inRange(21) is false.
     */
    fun inRange(t: Long) = start <= t && end >= t
    /**
     * Must read in the order writeToParcel writes, start first and then end.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(start)
        parcel.writeLong(end)
    }

    override fun describeContents(): Int = 0




}
