/*
 * Closure that replays a permission dialog click through its stored listener's static doOnClick.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

// 切面环绕闭包: 转调原始点击处理
public class GrantPermissionDialog1Invoker extends AroundClosure {

    public GrantPermissionDialog1Invoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // State holds listener, View and join point in that order, and args are unused.
        GrantPermissionDialog$1.doOnClick((GrantPermissionDialog$1) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
