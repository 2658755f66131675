package com.torsavio.module.business

import com.torsavio.module.business.presenters.AppEventsPresenter
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import com.venus.library.baselibrary.base.BaseApplication
import org.greenrobot.eventbus.EventBus

class DriverApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // Registered before any activity starts, so the start count begins at zero.
        registerActivityLifecycleCallbacks(AppLifecycleMonitor)
        // The app's events are heard for the whole life of the app
        if (!EventBus.getDefault().isRegistered(AppEventsPresenter)) EventBus.getDefault().register(AppEventsPresenter)
    }
}
