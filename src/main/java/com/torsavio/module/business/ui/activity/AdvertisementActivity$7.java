package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.fenrano.api.ClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * A click listener woven with the click aspect: onClick hands the click to the aspect through
 * AdvertisementClickInvoker, which runs the action given here.
 */
public class AdvertisementActivity$7 implements View.OnClickListener {
    private final View.OnClickListener action;

    public AdvertisementActivity$7(View.OnClickListener action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The arguments go as listener, view and join point, the order doOnClick takes them.
        ClickAspect.around(new AdvertisementClickInvoker(new Object[]{this, view, ClickAspect.joinPoint(this, view)}));
    }

    /**
     * Package-private and static so the invoker in this package can call it; joinPoint is not
     * read.
     */
    static void doOnClick(AdvertisementActivity$7 listener, View view, JoinPoint joinPoint) {
        listener.action.onClick(view);
    }
}
