package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.fenrano.api.ClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * A click listener woven with the click aspect: onClick hands the click to the aspect through
 * GrantPermissionDialog1Invoker, which runs the action given here.
 */
public class GrantPermissionDialog$1 implements View.OnClickListener {
    private final View.OnClickListener action;

    public GrantPermissionDialog$1(View.OnClickListener action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The array holds the listener, view and join point in the order doOnClick takes them.
        ClickAspect.around(new GrantPermissionDialog1Invoker(new Object[]{this, view, ClickAspect.joinPoint(this, view)}));
    }

    /**
     * Static and package-private so the invoker in this package can run the wrapped action.
     */
    static void doOnClick(GrantPermissionDialog$1 listener, View view, JoinPoint joinPoint) {
        listener.action.onClick(view);
    }
}
