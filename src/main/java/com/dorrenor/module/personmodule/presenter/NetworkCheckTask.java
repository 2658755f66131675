/*
 * Network step of the self-test. It passes exactly when the shared TCP connection reports itself
 * connected at the moment check() runs.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.torsavio.module.basecommon.tcp.TcpUtil;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.venus.library.log.LogUtil;

class NetworkCheckTask extends SelfTestPresenter.SelfTestTask {


  public NetworkCheckTask(SelfTestPresenter presenter, int step, Handler handler,
      SelfTestActivity context) {
    presenter.super(step, handler, context);
    this.presenter = presenter;
  }

  @Override
  boolean check() {
    LogUtil.i("SelfTestPresenter", "检测网络:", TcpUtil.Companion.getInstance().isConnected());
    // Read a second time, so the logged value and the returned value come from separate calls.
    return TcpUtil.Companion.getInstance().isConnected();
  }

  final SelfTestPresenter presenter;
}
