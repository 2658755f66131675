/*
 * Loads one bill by transaction number and hands it to the detail activity for display. HTTP
 * failures and API failures both end in a toast built by showError.
 */
package com.dorrenor.module.personmodule.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.torsavio.module.basecommon.LxApi;
import com.torsavio.module.basecommon.response.wallet.Bill;
import com.dorrenor.module.personmodule.WalletDetailActivity;
import com.dorrenor.widget.toast.ToastUtil;
import com.venus.library.baselibrary.http.LxHttpUtil;
import com.venus.library.http.entity.VenusApiException;
import com.venus.library.http.entity.VenusHttpError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BillDetailPresenter {

  private LxApi api;

  public BillDetailPresenter(LxApi api) {
    this.api = api;
  }

  public void loadBillDetail(String transNo, WalletDetailActivity activity) {
    // Each of the three callbacks closes over the same activity, so the success result and any
    // error message go to the screen that asked for them.
    LxHttpUtil.exec(api.transNoDetail(transNo), activity, true,
        new Function1<Bill, Unit>() {
          @Override
          public Unit invoke(Bill bill) {
            activity.showBillDetail(bill);
            return null;
          }
        },
        new Function1<VenusHttpError, Unit>() {
          @Override
          public Unit invoke(VenusHttpError venusHttpError) {
            showError(activity, venusHttpError.getMsg());
            return null;
          }
        },
        new Function1<VenusApiException, Unit>() {
          @Override
          public Unit invoke(VenusApiException venusApiException) {
            showError(activity, venusApiException.getMsg());
            return null;
          }
        }
    );
  }

  /**
   * TextUtils.isEmpty covers both null and empty messages, so a failure that carries no text still
   * shows the fixed connection-failure hint.
   */
  private void showError(Context context, String msg) {
    ToastUtil.show(context, TextUtils.isEmpty(msg) ? "连接失败，请检查网络连接" : msg);
  }
}
