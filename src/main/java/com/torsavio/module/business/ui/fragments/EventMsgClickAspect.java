/*
 * AspectJ around closure for an item click in EventMsgFragment$1. run ignores its args and replays
 * the captured call from state, passing the target, adapter, view, position unboxed through
 * Conversions.intValue, and join point from slots 0 to 4. It returns null.
 */
package com.torsavio.module.business.ui.fragments;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class EventMsgClickAspect extends AroundClosure {

    public EventMsgClickAspect(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        EventMsgFragment$1.onItemClickAroundBody((EventMsgFragment$1)state[0], (BaseQuickAdapter)state[1], (View)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
