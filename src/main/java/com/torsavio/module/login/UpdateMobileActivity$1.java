package com.torsavio.module.login;

import android.view.View;

import com.fenrano.api.ClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * A click listener woven with the click aspect: onClick hands the click to the aspect through
 * UpdateMobileClickAspect, which runs the action given here.
 */
public class UpdateMobileActivity$1 implements View.OnClickListener {
    private final View.OnClickListener action;

    public UpdateMobileActivity$1(View.OnClickListener action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The array holds the listener, view and join point in the order onClickAroundBody takes
        // them.
        ClickAspect.around(new UpdateMobileClickAspect(new Object[]{this, view, ClickAspect.joinPoint(this, view)}));
    }

    /**
     * Static and package-private so the aspect class in this package can run the wrapped action.
     */
    static void onClickAroundBody(UpdateMobileActivity$1 listener, View view, JoinPoint joinPoint) {
        listener.action.onClick(view);
    }
}
