// Stand-in for the maker's photo screen (photo taking is not rebuilt); only its name is used.
package com.venus.library.takephoto

import android.app.Activity

class TakePhotoActivity : Activity()
