package com.galmebex.merchant.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore

object FileValidation {

    /**
     * The file path in the _data column of the uri's row, or null when there is none.
     */
    @JvmStatic
    fun getDataColumn(resolver: ContentResolver, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val column = MediaStore.MediaColumns.DATA
        resolver.query(uri, arrayOf(column), selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column))
            }
        }
        return null
    }
}
