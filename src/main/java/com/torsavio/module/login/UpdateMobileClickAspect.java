package com.torsavio.module.login;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class UpdateMobileClickAspect extends AroundClosure {

    public UpdateMobileClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // State holds exactly three slots: the listener, the clicked view and the join point, in
        // that order.
        UpdateMobileActivity$1.onClickAroundBody((UpdateMobileActivity$1)objects1[0], (View)objects1[1], (JoinPoint)objects1[2]);
        return null;
    }
}
