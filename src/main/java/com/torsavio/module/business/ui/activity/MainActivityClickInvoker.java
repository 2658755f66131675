package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrano.api.u1e6f;
import com.fenrano.api.ub15;

// 切面环绕闭包: 转调原始列表项点击处理
public class MainActivityClickInvoker extends u1e6f {

    public MainActivityClickInvoker(Object[] state) {
        super(state);
    }

    /**
     * state holds five entries: listener, adapter, View, the item position passed through ub15.ඤ,
     * and the join point. Always returns null.
     */
    @Override
    public Object 䱮(Object[] args) {
        Object[] state = 䱮;
        MainActivity$1.doOnItemClick((MainActivity$1) state[0], (BaseQuickAdapter) state[1],
                (View) state[2], ub15.ඤ(state[3]), (org.aspectj.lang.JoinPoint) state[4]);
        return null;
    }
}
