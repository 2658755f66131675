// Stand-in for the maker's base SDK: the stack of living activities and the foreground state.
package com.venus.library.util.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

object ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {
    private val stack = Stack<Activity>()
    private var started = 0

    val isForeground: Boolean
        get() = started > 0
    var foregroundActivity: Activity? = null
        private set

    fun getActivityStack(): Stack<Activity> = stack

    // A new application has no activities yet
    fun reset() {
        stack.clear()
        started = 0
        foregroundActivity = null
    }

    fun clearStackExcept(keep: List<Class<out Activity>>) {
        stack.filter { it.javaClass !in keep }.forEach { it.finish() }
    }

    // The newest activity that is not finishing and whose simple name is not excluded
    fun getLastAliveActivity(excludedNames: List<String>): Activity? =
        stack.lastOrNull { !it.isFinishing && !it.isDestroyed && it.javaClass.simpleName !in excludedNames }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.push(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (foregroundActivity == activity) foregroundActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }
}
