package com.torsavio.module.business.presenters;

import android.view.View;

import com.fenrano.api.ClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * A click listener woven with the click aspect: onClick hands the click to the aspect through
 * AspectInvoker, which runs the action given here.
 */
public class OrderRestoreClickListener implements View.OnClickListener {
    private final View.OnClickListener action;

    public OrderRestoreClickListener(View.OnClickListener action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The arguments go as listener, view and join point, the order doOnClick takes them.
        ClickAspect.around(new AspectInvoker(new Object[]{this, view, ClickAspect.joinPoint(this, view)}));
    }

    /**
     * Package-private and static so the invoker in this package can call it; joinPoint is not
     * read.
     */
    static void doOnClick(OrderRestoreClickListener listener, View view, JoinPoint joinPoint) {
        listener.action.onClick(view);
    }
}
