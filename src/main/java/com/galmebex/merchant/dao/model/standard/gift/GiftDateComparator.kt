/*
 * Orders a mixed list of gift and point records by their updated_at text, parsing each with the
 * same pattern before comparing.
 */
package com.galmebex.merchant.dao.model.standard.gift

import com.galmebex.merchant.dao.model.standard.point.StandardPoint
import com.galmebex.merchant.utils.DateTimeUtil

// Newest first; entries without a date go last.
object GiftDateComparator : kotlin.Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Only StdGiftDetail and StandardPoint yield a time here; any other type gives null and is
        // treated as undated.
        val dateTime01 = when (o1) {
            is StdGiftDetail -> {
                DateTimeUtil.getDateTime(o1.updatedAt, "yyyy-MM-dd HH:mm:ss")
            }
            is StandardPoint -> {
                DateTimeUtil.getDateTime(o1.updatedAt, "yyyy-MM-dd HH:mm:ss")
            }
            else -> null
        }

        val dateTime02 = when (o2) {
            is StdGiftDetail -> {
                DateTimeUtil.getDateTime(o2.updatedAt, "yyyy-MM-dd HH:mm:ss")
            }
            is StandardPoint -> {
                DateTimeUtil.getDateTime(o2.updatedAt, "yyyy-MM-dd HH:mm:ss")
            }
            else -> null
        }

        if (dateTime01 == null && dateTime02 == null) {
            return 0
        } else if (dateTime01 == null) {
            return 1
        } else if (dateTime02 == null) {
            return -1
        }
        // The operands are swapped to reverse natural order: if o1 is the later time,
        // o2.compareTo(o1) is negative, so o1 sorts ahead.
        return dateTime02.compareTo(dateTime01)
    }

}
