// Stand-in for the maker's base SDK: the session's token is no longer valid.
package com.venus.library.baselibrary.event

class TokenExpiredEvent(val needTips: Boolean, val msg: String? = null)
