/*
 * Closure that replays an intercepted click by passing its stored listener, View and join point to
 * doOnClick.
 */
package com.torsavio.module.business.presenters;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

// 切面环绕闭包: 转调原始点击处理
public class AspectInvoker extends AroundClosure {

    public AspectInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Ignores args, and state must be ordered listener, View, join point or a cast fails.
        OrderRestoreClickListener.doOnClick((OrderRestoreClickListener) state[0], (View) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
