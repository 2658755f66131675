// Stand-in for the maker's base SDK: asks the main screen to start driving.
package com.venus.library.baselibrary.event

class NoticeDriveEvent
