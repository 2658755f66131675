package com.torsavio.module.login.protocol;

import android.view.View;

import com.fenrano.api.ClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * A click listener woven with the click aspect: onClick hands the click to the aspect through
 * ProtocolDialogFirstClickAspect, which runs the action given here.
 */
public class ProtocolDialog$1 implements View.OnClickListener {
    private final View.OnClickListener action;

    public ProtocolDialog$1(View.OnClickListener action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The array holds the listener, view and join point in the order onClickAroundBody takes
        // them.
        ClickAspect.around(new ProtocolDialogFirstClickAspect(new Object[]{this, view, ClickAspect.joinPoint(this, view)}));
    }

    /**
     * Static and package-private so the aspect class in this package can run the wrapped action.
     */
    static void onClickAroundBody(ProtocolDialog$1 listener, View view, JoinPoint joinPoint) {
        listener.action.onClick(view);
    }
}
