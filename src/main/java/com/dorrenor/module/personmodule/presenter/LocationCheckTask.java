/*
 * Location step of the self-test, with conditions checked in order. The activity must still exist
 * and allow continuing, every location permission must be granted, both GPS and network location
 * must be on, and the session's last fix must be recent. The first condition that fails ends the
 * step with false and a log line naming it.
 */
package com.dorrenor.module.personmodule.presenter;

import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.fenrano.api.UserSession;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.venus.library.http.util.VenusTimeManager;
import com.venus.library.location.common.entity.VenusLocation;
import com.venus.library.location.common.util.LocationUtil;
import com.venus.library.log.LogUtil;
import com.venus.library.util.app.AppHelper;

class LocationCheckTask extends SelfTestPresenter.SelfTestTask {

  /**
   * The permission list is resolved once, when the task is built, not on each check.
   */
  String[] permissions = LocationUtil.INSTANCE.setupPermissions(false);

  public LocationCheckTask(SelfTestPresenter presenter, int step, Handler handler,
      SelfTestActivity context) {
    presenter.super(step, handler, context);
    this.presenter = presenter;
  }

  @Override
  boolean check() {

    if (presenter.activityRef.get() == null || !presenter.activityRef.get()
        .canContinue()) {
      return false;
    }

    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(presenter.activityRef.get(), permission) !=
          PackageManager.PERMISSION_GRANTED) {
        LogUtil.i("SelfTestPresenter", "检测定位-权限未开");
        return false;
      }
    }

    boolean gpsState = AppHelper.getGpsState(presenter.activityRef.get());
    boolean netLocationState = AppHelper.getNetLocationState(presenter.activityRef.get());
    if (!gpsState || !netLocationState) {
      LogUtil.i("SelfTestPresenter", "检测定位-定位开关，gps:" + gpsState + ",net:" + netLocationState);
      return false;
    }

    VenusLocation latestLocation = UserSession.getInstance().getLocation();
    // A fix counts as recent when its device time lies within 60000 ms of the local clock in
    // either direction; for example, a fix 45 s old passes and one 75 s old falls through.
    if (latestLocation != null
        && Math.abs(latestLocation.getDeviceTime() - System.currentTimeMillis()) < 60000) {
      LogUtil.i("SelfTestPresenter", "检测定位-ok");
      return true;
    }
    LogUtil.i("SelfTestPresenter", "检测定位-waiting");

    // The second attempt re-reads the session location and measures it against the server time
    // instead. A device whose local clock is skewed can therefore still pass when its fix is
    // within 60 s of server time.
    latestLocation = UserSession.getInstance().getLocation();

    if (latestLocation != null
        && Math
        .abs(latestLocation.getDeviceTime() - VenusTimeManager.Companion
            .getINSTANCE()
            .getServerTime()) < 60000) {
      LogUtil.i("SelfTestPresenter", "检测定位-ok");
      return true;
    }
    LogUtil.i("SelfTestPresenter", "检测定位-error");
    return false;
  }

  final SelfTestPresenter presenter;

}
