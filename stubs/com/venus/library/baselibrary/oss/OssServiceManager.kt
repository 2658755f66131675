// Stand-in for the maker's OSS upload (not rebuilt): an upload reads the file on a background
// thread and records its bytes under bucket/key; a file that cannot be read fails.
package com.venus.library.baselibrary.oss

import java.io.File

class OssServiceManager private constructor() {
    val uploaded = HashMap<String, ByteArray>()

    inner class OssService {
        fun uploadSingleFile(bucket: String, key: String, filePath: String?, callback: UploadFileCallback) {
            Thread {
                val bytes = filePath?.let { File(it) }?.takeIf { it.canRead() }?.readBytes()
                if (bytes == null) {
                    callback.failure(-1, "cannot read $filePath")
                } else {
                    synchronized(uploaded) { uploaded["$bucket/$key"] = bytes }
                    callback.progress(bytes.size.toLong(), bytes.size.toLong())
                    callback.success()
                }
            }.start()
        }
    }

    fun createOssService(): OssService? = OssService()

    companion object {
        private val instance = OssServiceManager()

        fun getInstance() = instance
    }
}
