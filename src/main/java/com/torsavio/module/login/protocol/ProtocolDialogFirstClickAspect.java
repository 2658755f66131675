package com.torsavio.module.login.protocol;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class ProtocolDialogFirstClickAspect extends AroundClosure {

    public ProtocolDialogFirstClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // Expects state as listener, clicked view, join point; any other layout fails the casts at
        // runtime.
        ProtocolDialog$1.onClickAroundBody((ProtocolDialog$1)objects1[0], (View)objects1[1], (JoinPoint)objects1[2]);
        return null;
    }
}
