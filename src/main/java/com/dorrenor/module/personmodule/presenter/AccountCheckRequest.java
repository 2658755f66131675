/*
 * A runnable posted to the presenter's handler. It issues the driver-info request for the activity
 * and wires up the three outcome callbacks, and each callback releases the task's latch.
 */
package com.dorrenor.module.personmodule.presenter;

import com.venus.library.baselibrary.http.LxHttpUtil;

class AccountCheckRequest implements Runnable {

  public AccountCheckRequest(AccountCheckTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    LxHttpUtil.exec(task.presenter.api.getDriverInfo(),
        task.presenter.activityRef.get(),
        new AccountCheckUserCallback(this),
        new AccountCheckHttpErrorCallback(this),
        new AccountCheckApiErrorCallback(this));
  }

  final AccountCheckTask task;
}
