package com.torsavio.module.login;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class InputNewMobileClickAspect extends AroundClosure {

    public InputNewMobileClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // Reads three state slots in order: listener, clicked view, join point; the return value
        // is always null.
        InputNewMobileActivity$1.onClickAroundBody((InputNewMobileActivity$1)objects1[0], (View)objects1[1], (JoinPoint)objects1[2]);
        return null;
    }
}
