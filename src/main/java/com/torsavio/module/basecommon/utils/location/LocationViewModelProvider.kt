package com.torsavio.module.basecommon.utils.location

import androidx.lifecycle.MutableLiveData

/**
 * Tells observers that location permission was checked: true after a grant, false when it was
 * granted already.
 */
class LocationViewModelProvider private constructor() {
    /**
     * A late observer still gets the last value, as LiveData keeps it.
     */
    val liveData = MutableLiveData<Boolean>()

    companion object {
        val instance by lazy { LocationViewModelProvider() }
    }
}
