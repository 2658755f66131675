// Stand-in for the maker's photo SDK (photo taking is not rebuilt): a request is recorded and
// answered by whoever holds a photo, through deliver().
package com.venus.library.takephoto

import android.app.Activity
import android.net.Uri

class TakePhotoHelper private constructor() {
    class Callback {
        internal var onTakePhoto: ((Uri) -> Unit)? = null

        fun onTakePhoto(block: (Uri) -> Unit) {
            onTakePhoto = block
        }
    }

    var pending: Callback? = null
        private set

    fun takePhoto(activity: Activity, callback: Callback.() -> Unit) {
        pending = Callback().apply(callback)
    }

    // Hands a taken photo to the request that waits for one
    fun deliver(photo: Uri) {
        pending?.onTakePhoto?.invoke(photo)
        pending = null
    }

    companion object {
        private val instance = TakePhotoHelper()

        fun getInstance() = instance
    }
}
