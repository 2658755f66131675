package com.torsavio.module.business.ui.fragments;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class HomePageMsgClickAspect extends AroundClosure {

    public HomePageMsgClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // Unpacks the captured state in a fixed slot order (fragment listener, adapter, view,
        // boxed position, join point); the order must match how the array was built.
        HomePageMsgFragment$2.onItemClickAroundBody((HomePageMsgFragment$2)objects1[0], (BaseQuickAdapter)objects1[1], (View)objects1[2], Conversions.intValue(objects1[3]), (JoinPoint)objects1[4]);
        return null;
    }
}
