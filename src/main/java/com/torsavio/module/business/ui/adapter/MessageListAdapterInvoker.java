/*
 * Closure that resumes an intercepted adapter click by passing its stored listener and View to
 * doOnClick.
 */
package com.torsavio.module.business.ui.adapter;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

// 切面环绕闭包: 转调原始点击处理
public class MessageListAdapterInvoker extends AroundClosure {

    public MessageListAdapterInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Args are ignored, and the result is always null.
        MessageListAdapter$1.doOnClick((MessageListAdapter$1) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
