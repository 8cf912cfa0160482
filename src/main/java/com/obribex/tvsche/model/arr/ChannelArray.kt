/*
 * Holds ChannelVo items in an ArrayList that can be written to and read from a Parcel. Writing and
 * reading both use the platform's list methods, so the two ends must stay paired. The remaining
 * overrides only forward to ArrayList.
 */
package com.obribex.tvsche.model.arr

import android.os.Parcel
import android.os.Parcelable

import com.obribex.tvsche.model.dataVo.ChannelVo

/**
 * Parcelable list of ChannelVo; describeContents returns 0 because no file descriptors are
 * written. The list's items are written and read in order, each as its own Parcelable.
 */
class ChannelArray() : ArrayList<ChannelVo>(),Parcelable {
    /**
     * Reads into the new, empty list. The ChannelVo class loader lets readList rebuild the items
     * that writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this() { parcel.readList(this, ChannelVo::class.java.classLoader) }

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeList(this)

    companion object CREATOR : Parcelable.Creator<ChannelArray> {
        override fun createFromParcel(parcel: Parcel) = ChannelArray(parcel)

        override fun newArray(size: Int): Array<ChannelArray?> = arrayOfNulls(size)
    }

    override fun contains(element: ChannelVo): Boolean { 	return super.contains(element) }
    override fun indexOf(element: ChannelVo): Int { 	return super.indexOf(element) }
    override fun lastIndexOf(element: ChannelVo): Int { 	return super.lastIndexOf(element) }
    /**
     * Removes by index. The JVM name keeps it from clashing with removeAt, which ArrayList exposes
     * on the JVM as remove(int).
     */
    @JvmName("removeIndex") fun remove(i: Int) :  ChannelVo { 	return  removeAt(i)}
    override fun removeAt(index: Int) : ChannelVo { 	return (super.removeAt(index)) }
    override fun remove(element: ChannelVo): Boolean { 	return super.remove(element)
    }

    override fun describeContents(): Int {
        return 0
    }

    override val size: Int get() = super.size

}
