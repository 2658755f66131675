package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// 切面环绕闭包: 转调原始列表项点击处理
public class MainActivityClickInvoker extends AroundClosure {

    public MainActivityClickInvoker(Object[] state) {
        super(state);
    }

    /**
     * state holds five entries: listener, adapter, View, the item position passed through Conversions.intValue,
     * and the join point. Always returns null.
     */
    @Override
    public Object run(Object[] args) {
        MainActivity$1.doOnItemClick((MainActivity$1) state[0], (BaseQuickAdapter) state[1],
                (View) state[2], Conversions.intValue(state[3]), (org.aspectj.lang.JoinPoint) state[4]);
        return null;
    }
}
