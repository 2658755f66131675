package com.torsavio.module.business.ui.fragments;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class HomePageActivityClickAspect extends AroundClosure {

    public HomePageActivityClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // State slots are read positionally: listener, adapter, view, boxed int position, join
        // point. Reordering the array at creation breaks these casts.
        HomePageActivityFragment$1.onItemClickAroundBody((HomePageActivityFragment$1)objects1[0], (BaseQuickAdapter)objects1[1], (View)objects1[2], Conversions.intValue(objects1[3]), (JoinPoint)objects1[4]);
        return null;
    }
}
