/*
 * Parcelable tab descriptor. Every constructor except the parcel one passes through the
 * two-argument constructor, which sets `position` to -1. Only the id, title, drawable and icon go
 * into a Parcel, so a restored item has `position` -1 and `selected` false.
 */
package com.galmebex.merchant.dao.model

import android.os.Parcel
import android.os.Parcelable

class TabItem : Parcelable {
    var tabItemId = 0
    var tabTitle: String = ""
    var iconResId = 0
    var drawableResId = 0
    var position: Int = 0
    var selected = false

    /**
     * Reads in the same order that `writeToParcel` writes; a null title becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "") {
        drawableResId = parcel.readInt()
        iconResId = parcel.readInt()
    }

    constructor(tabItemId: Int = 0, tabTitle: String) {
        this.tabItemId = tabItemId
        this.tabTitle = tabTitle
        position = -1
    }

    constructor(tabItemId: Int = 0, tabTitle: String, iconResId: Int) : this(tabItemId, tabTitle) {
        this.iconResId = iconResId
    }

    /**
     * A three-argument call resolves to the constructor above. Here the chained call briefly
     * stores `drawableResId` as the icon before both are reassigned.
     */
    constructor(tabItemId: Int = 0, tabTitle: String, drawableResId: Int, iconResId: Int = 0) : this(tabItemId, tabTitle, drawableResId) {
        this.drawableResId = drawableResId
        this.iconResId = iconResId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tabItemId)
        parcel.writeString(tabTitle)
        parcel.writeInt(drawableResId)
        parcel.writeInt(iconResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TabItem> {
        override fun createFromParcel(parcel: Parcel): TabItem {
            return TabItem(parcel)
        }

        override fun newArray(size: Int): Array<TabItem?> {
            return arrayOfNulls(size)
        }
    }
}
