// Stand-in for the maker's base SDK: the Application base class that keeps the app context and
// tracks activities for ActivityLifecycleManager.
package com.venus.library.baselibrary.base;

import android.app.Application;
import android.content.Context;

import com.venus.library.util.app.ActivityLifecycleManager;

public class BaseApplication extends Application {
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        ActivityLifecycleManager.INSTANCE.reset();
        registerActivityLifecycleCallbacks(ActivityLifecycleManager.INSTANCE);
    }
}
