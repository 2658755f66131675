// Stand-in for the maker's base SDK: files.
package com.venus.library.util.file

import java.io.File

object FileHelper {
    fun deleteFile(file: File) = file.delete()
}
