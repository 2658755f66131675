package com.torsavio.module.business.ui.fragments;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class EventMsgClickAspect extends AroundClosure {

    public EventMsgClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // Slot order is listener, adapter, view, boxed position, join point; index 3 is unboxed to
        // the int position.
        EventMsgFragment$1.onItemClickAroundBody((EventMsgFragment$1)objects1[0], (BaseQuickAdapter)objects1[1], (View)objects1[2], Conversions.intValue(objects1[3]), (JoinPoint)objects1[4]);
        return null;
    }
}
