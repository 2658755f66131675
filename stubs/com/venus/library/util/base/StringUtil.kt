// Stand-in for the maker's base SDK: text helpers.
package com.venus.library.util.base

object StringUtil {
    fun wrapHtmlFont(text: String, color: String) = "<font color=\"$color\">$text</font>"
}
