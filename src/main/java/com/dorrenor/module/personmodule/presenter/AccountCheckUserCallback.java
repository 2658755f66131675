/*
 * Success path of the account step. It stores the returned user in the session, marks the account
 * failed when the driver status differs from the normal state, logs the status, and then releases
 * the waiting check.
 */
package com.dorrenor.module.personmodule.presenter;

import com.fenrano.api.UserSession;
import com.venus.library.baselibrary.entity.UserEntity;
import com.venus.library.log.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class AccountCheckUserCallback implements Function1<UserEntity, Unit> {

  final AccountCheckRequest request;

  public AccountCheckUserCallback(AccountCheckRequest request) {
    this.request = request;
  }

  @Override
  public Unit invoke(UserEntity entity) {
    UserSession.getInstance().saveUser(entity, false);
    if (entity.getDriverStatus().intValue() != UserEntity.DriverStatus.NORMAL.getState()) {
      request.task.accountOk = false;
    }
    LogUtil.i("SelfTestPresenter", "检测账户-userStatus:" + entity.getDriverStatus() + "(" + entity
        .getDriverStatusShow() + ")");
    // Counted down last, so the flag written above is visible to check() once await returns.
    request.task.latch.countDown();
    return null;
  }
}
