/*
 * Driver-status step of the self-test. It passes when the session's work status is anything other
 * than OFFLINE, so a driver who is offline fails this step.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.fenrano.api.UserSession;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.venus.library.baselibrary.entity.UserEntity;
import com.venus.library.log.LogUtil;

class DriverStatusTask extends SelfTestPresenter.SelfTestTask {

  public DriverStatusTask(SelfTestPresenter presenter, int step, Handler handler,
      SelfTestActivity context) {
    presenter.super(step, handler, context);
    this.presenter = presenter;
  }

  @Override
  boolean check() {
    LogUtil.i("SelfTestPresenter", "检测出车状态:", UserSession.getInstance().getWorkStatus());
    // The status is read again here rather than reused from the log call.
    return UserSession.getInstance().getWorkStatus() != UserEntity.WorkStatus.OFFLINE;
  }


  final SelfTestPresenter presenter;
}
