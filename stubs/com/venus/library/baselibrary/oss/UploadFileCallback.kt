// Stand-in for the maker's base SDK: the outcome of a file upload.
package com.venus.library.baselibrary.oss

interface UploadFileCallback {
    fun failure(code: Int, msg: String?)

    fun progress(current: Long, total: Long)

    fun success()
}
