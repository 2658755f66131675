/*
 * Closure that replays an intercepted click by handing its stored listener, View and join point to
 * the listener type's static doOnClick. run ignores args and returns null.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

// 切面环绕闭包: 转调原始点击处理
public class AdvertisementActivityInvoker extends AroundClosure {

    public AdvertisementActivityInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        AdvertisementActivity$6.doOnClick((AdvertisementActivity$6) state[0], (View) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
