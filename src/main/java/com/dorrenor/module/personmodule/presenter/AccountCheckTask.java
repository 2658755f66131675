/*
 * Account step of the self-test. check() posts the driver-info request to the handler, then blocks
 * the executor thread on a one-count latch until the success, HTTP-error or API-error callback
 * counts it down.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.dorrenor.module.personmodule.SelfTestActivity;
import com.venus.library.log.LogUtil;

import java.util.concurrent.CountDownLatch;

class AccountCheckTask extends SelfTestPresenter.SelfTestTask {

  /**
   * Starts as true, and only the success callback ever sets it to false; the error outcomes leave
   * the step passing.
   */
  boolean accountOk = true;
  final CountDownLatch latch = new CountDownLatch(1);

  public AccountCheckTask(SelfTestPresenter presenter, int step, Handler handler,
      SelfTestActivity context) {
    presenter.super(step, handler, context);
    this.presenter = presenter;
  }

  @Override
  boolean check() {
    LogUtil.i("SelfTestPresenter", "检测账户");
    presenter.handler.post(new AccountCheckRequest(this));
    try {
      latch.await();
    } catch (InterruptedException e) {
      LogUtil.e(e);
    }
    return accountOk;
  }


  final SelfTestPresenter presenter;
}
