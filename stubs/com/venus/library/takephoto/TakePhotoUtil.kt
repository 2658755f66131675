// Stand-in for the maker's photo SDK: file and bitmap of a photo's uri.
package com.venus.library.takephoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object TakePhotoUtil {
    fun uri2FilePath(context: Context, uri: Uri): String? = uri.path

    fun uri2Bitmap(context: Context, uri: Uri): Bitmap? =
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
}
