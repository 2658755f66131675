/*
 * Forwards the observed owner's lifecycle events to the matching start, resume, pause, stop and
 * destroy calls of the map controller. A null controller turns every event into a no-op.
 */
package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.fenrano.api.IMapController

/** Hands the screen's lifecycle to the map controller. */
class MapViewLifeCycle(private val controller: IMapController?) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // ON_CREATE and ON_ANY fall to the else branch, so the controller gets no create call from
        // here.
        when (event) {
            Lifecycle.Event.ON_START -> controller?.onStart()
            Lifecycle.Event.ON_RESUME -> controller?.onResume()
            Lifecycle.Event.ON_PAUSE -> controller?.onPause()
            Lifecycle.Event.ON_STOP -> controller?.onStop()
            Lifecycle.Event.ON_DESTROY -> controller?.onDestroy()
            else -> {}
        }
    }
}
