package com.torsavio.module.login.protocol;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class ProtocolDialogSecondClickAspect extends AroundClosure {

    public ProtocolDialogSecondClickAspect(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] objects1 = super.state;
        // Same three-slot layout as the first dialog click: listener, view, join point; always
        // returns null.
        ProtocolDialog$2.onClickAroundBody((ProtocolDialog$2)objects1[0], (View)objects1[1], (JoinPoint)objects1[2]);
        return null;
    }
}
