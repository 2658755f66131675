/*
 * Handles a transport-level failure of the driver-info request by logging it and releasing the
 * waiting account check. accountOk is left untouched, so the step reports the value it already
 * holds, which starts as true.
 */
package com.dorrenor.module.personmodule.presenter;

import com.venus.library.http.entity.VenusHttpError;
import com.venus.library.log.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class AccountCheckHttpErrorCallback implements Function1<VenusHttpError, Unit> {

  final AccountCheckRequest request;

  public AccountCheckHttpErrorCallback(AccountCheckRequest request) {
    this.request = request;
  }

  @Override
  public Unit invoke(VenusHttpError e) {
    LogUtil.i("SelfTestPresenter", "检测账户-httpError");
    request.task.latch.countDown();
    return null;
  }
}
