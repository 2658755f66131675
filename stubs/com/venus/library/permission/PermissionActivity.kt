// Stand-in for the maker's permission screen (not rebuilt); only its name is used.
package com.venus.library.permission

import android.app.Activity

class PermissionActivity : Activity()
