/*
 * Carries the clicked item position and a list of Data entries. Each entry can pass between
 * Android components as a Parcelable: writeToParcel writes its fields, and the nested Creator,
 * exposed as CREATOR, rebuilds them in the same order.
 */
package com.dorritro.lib.core.bean

import android.os.Parcel
import android.os.Parcelable

class GalleryBean {
    /**
     * 点击 RecyclerView Item 的位置
     */
    var position = 0

    /**
     * 详细列表数据
     */
    var list = ArrayList<Data>()

    override fun toString(): String {
        return "GalleryBean(position=$position, list=$list)"
    }

    /**
     * [span]
     *  列表项的 span
     * [path]
     *  图片路径
     * [time]
     *  显示时长，默认 00:00
     * [date]
     *  时间戳
     */
    data class Data(
        val span: Int,
        val path: String,
        val time: String = "00:00",
        val date: Long = 0,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The write order is span, path, time, date, and it must match the reads in
         * createFromParcel, because Parcel values are read back by position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(span)
            parcel.writeString(path)
            parcel.writeString(time)
            parcel.writeLong(date)
        }

        class Creator : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data = Data(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong()
            )

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = Creator()
        }
    }
}
