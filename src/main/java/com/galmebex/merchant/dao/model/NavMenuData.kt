/*
 * One navigation menu entry whose optional child list, of the same type, builds a tree. Either
 * constructor sets the id, title and icon and leaves the other properties at their defaults for
 * callers to set.
 */
package com.galmebex.merchant.dao.model

class NavMenuData {
    var menuId = 0
    var parentId = 0
    var menuTitle = ""
    var menuIconDrawable = 0
    var isExpanded: Boolean = false
    var isCheckable: Boolean = false
    var isChecked: Boolean = false
    var count: Int = 0
    var subNavMenuDataList: List<NavMenuData>? = null
        get() = field
        set(subNavMenuDataList) {
            field = subNavMenuDataList
        }

    /**
     * Gives false for both a null child list and an empty one.
     */
    fun isSubMenu(): Boolean {
        return when {
            this.subNavMenuDataList != null -> this.subNavMenuDataList!!.isNotEmpty()
            else -> false
        }
    }

    constructor(menuId: Int, title: String, iconDrawable: Int) {
        this.menuId = menuId
        menuTitle = title
        menuIconDrawable = iconDrawable
    }

    constructor(
        menuId: Int,
        title: String,
        iconDrawable: Int,
        isCheckable: Boolean
    ) {
        this.menuId = menuId
        menuTitle = title
        menuIconDrawable = iconDrawable
        this.isCheckable = isCheckable
    }
}
