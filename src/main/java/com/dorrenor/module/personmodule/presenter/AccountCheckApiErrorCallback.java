/*
 * Handles an API-level failure of the driver-info request by logging it and releasing the waiting
 * account check. accountOk is left untouched, so the step reports the value it already holds,
 * which is true unless the success path cleared it.
 */
package com.dorrenor.module.personmodule.presenter;

import com.venus.library.http.entity.VenusApiException;
import com.venus.library.log.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class AccountCheckApiErrorCallback implements Function1<VenusApiException, Unit> {

  public AccountCheckApiErrorCallback(AccountCheckRequest request) {
    this.request = request;
  }

  final AccountCheckRequest request;

  @Override
  public Unit invoke(VenusApiException e) {
    LogUtil.i("SelfTestPresenter", "检测账户-ApiError");
    request.task.latch.countDown();
    return null;
  }
}
